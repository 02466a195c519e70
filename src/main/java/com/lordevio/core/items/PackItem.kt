package com.lordevio.core.items

import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp

/**
 * A pack of the store: a set of items bought together with one product.
 */
interface PackItem<T> {
    val title: String
    val storeImage: Int
    val storeImageWidth: Int
    val storeImageHeight: Int
    val count: Int
    val isAvailable: Boolean
    val items: List<T>
    val inApp: InApp

    /** The saved store price of the pack's product. */
    val price: String
        get() = App.purchases().getPrice(inApp)
}

/**
 * The product of a pack, named by its sku.
 */
internal object ProductId {
    fun of(sku: String) = InApp(sku)
}
