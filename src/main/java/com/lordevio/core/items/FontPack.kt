/*
 * Describes the purchasable font packs the same way as the filter packs, with store images and a
 * product id per pack. Titles are literal strings rather than string resources, and each pack
 * gives explicit store image dimensions. On first access, items resolves the font names through
 * Font.valueOf and caches the list.
 */
package com.lordevio.core.items

import androidx.annotation.Keep
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp as Purchase
import stop.motion.app.R

@Keep
enum class FontPack(
        override var title: String,
        override val storeImage: Int,
        override val storeImageWidth: Int,
        override val storeImageHeight: Int,
        private val itemNames: List<String>,
        override val inApp: Purchase
)
    : PackItem<Font> {

    /**
     * Feature.Casual points at this pack; each name must equal a Font constant exactly, or items
     * throws on first read.
     */
    Casual("Casual", R.drawable.pack_image_casual_font, 335, 117, listOf("LOBSTER_TWO", "PACIFICO", "DEFTONE_STYLUS", "BLKCHCRY"), ProductId.of("font_pack_casual")),
    Handwritten("Handwritten", R.drawable.pack_image_handwritten_font, 335, 116, listOf("EUTEMIA_I", "SCRIPTINA", "PECITA", "BROWNBAGLUNCH"), ProductId.of("font_pack_handwritten")),
    Brushed("Brushed", R.drawable.pack_image_brushed_font, 335, 113, listOf("BLOWBRUSH", "PAINTYPAINT", "SERPICO", "CEVICHE_ONE"), ProductId.of("font_pack_brushed")),
    Vintage("Vintage", R.drawable.pack_image_vintage_font, 335, 113, listOf("ANTSYPANTS", "AIRSTREAM_NF", "ANAKRONISM"), ProductId.of("font_pack_vintage")),
    Gothic("Gothic", R.drawable.pack_image_gothic_font, 335, 107, listOf("BRADLEY_GRATIS", "GOTISCH_WEISS_UNZ1A", "CASLON_ANTIQUE", "ALMENDRA_SC"), ProductId.of("font_pack_gothic")),
    Cyrillic("Cyrillic", R.drawable.pack_image_cyrillic_font, 335, 110, listOf("NAUTILUS_POMPILIUS", "MOLOT", "BEOGRAD"), ProductId.of("font_pack_cyrillic")),
    Elegant("Elegant", R.drawable.pack_image_elegant_font, 335, 79, listOf("HIGH_SUMMIT", "LALYTTA"), ProductId.of("font_pack_elegant"));

    /**
     * Fixed from the name list when the enum initializes, without resolving any Font.
     */
    override val count: Int = itemNames.size

    /**
     * Not cached: App.purchases() is queried on every read.
     */
    override val isAvailable: Boolean
        get() = App.purchases().isAvailable(inApp)

    private var _items: List<Font>? = null

    /**
     * Builds the list once in itemNames order and returns the same list afterwards.
     */
    override val items: List<Font>
        get() {
            if (_items == null) {
                _items = ArrayList<Font>().apply {
                    itemNames.forEach {
                        add(Font.valueOf(it))
                    }
                }
            }
            return _items!!
        }
}
