/*
 * Ties each promoted feature to a background drawable and, optionally, to a pack held in a Lazy,
 * so pack resolves the FilterPack or FontPack constant only on first read; Pro and Promo give
 * null.
 */
package com.lordevio.core.items

import androidx.annotation.Keep
import stop.motion.app.R

@Keep
enum class Feature(val imageRes: Int, val lazyPack: Lazy<PackItem<*>>? = null) {
    Pro(R.drawable.bg_feature_pro),
    Promo(R.drawable.bg_feature_promo),
    VanillaSky(R.drawable.bg_feature_vanilla_sky, lazy { FilterPack.VanillaSky }),
    BlueAndWhite(R.drawable.bg_feature_blue_sky, lazy { FilterPack.BlackAndWhite }),
    Casual(R.drawable.bg_feature_casual, lazy { FontPack.Casual });

    val pack: PackItem<*>? get() = lazyPack?.value

}
