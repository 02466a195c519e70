package com.lordevio.core.items

import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.billing.InApps
import stop.motion.app.R

/**
 * The promo tile among the store's filter packs: an outside offer that the store opens as a link.
 * It holds no items and sells nothing of its own, so it counts as available; inApp only names PRO,
 * the product that unlocks everything.
 */
object SpecialPack : PackItem<Nothing> {
    override val title: String = "Special"
    override val storeImage: Int = R.drawable.bg_feature_promo
    override val storeImageWidth: Int = -1
    override val storeImageHeight: Int = -1
    override val count: Int = 0
    override val isAvailable: Boolean = true
    override val items: List<Nothing> = emptyList()
    override val inApp: InApp = InApps.PRO
}
