package com.lordevio.core.items

import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.billing.InApps

/**
 * Products of items that have no pack of their own.
 */
object ItemPurchases {

    /** The product offered for a filter outside every pack: PRO, which unlocks everything. */
    fun purchaseOf(filter: Filter): InApp = InApps.PRO
}
