/*
 * Describes the purchasable filter packs: each constant pairs store and demo images with a product
 * id and the names of its filters. Title and count are fixed when the enum initializes, and
 * isAvailable asks the purchase service on every read. On first access, items turns the names into
 * Filter constants and keeps that list.
 */
package com.lordevio.core.items

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp as Purchase
import stop.motion.app.R

/**
 * Every constant here passes only the title, thumbnail, demo and store images by position, so
 * storeImageWidth and storeImageHeight stay at -1 for all of them.
 */
@Keep
enum class FilterPack(
        var titleRes: Int,
        @DrawableRes val thumbDemoImage: Int,
        @DrawableRes val demoImage: Int,
        override val storeImage: Int,
        override val storeImageWidth: Int = -1,
        override val storeImageHeight: Int = -1,
        private val itemNames: List<String>,
        override val inApp: Purchase
)
    : PackItem<Filter> {

    /**
     * Feature.VanillaSky points at this pack; items returns filters in the order of itemNames.
     */
    VanillaSky(R.string.vanilla_sky, R.drawable.pack_demo_vanilla_sky_small, R.drawable.pack_demo_vanilla_sky, R.drawable.pack_image_vanilla_sky,
            itemNames = listOf("Filter7", "Filter6", "Filter5"),
            inApp = ProductId.of("pack_vanilla_sky")),

    /**
     * The title resource, image names and product id need not match the constant's name, because
     * each is given explicitly.
     */
    GoFreaky(R.string.pseudo_collection, R.drawable.pack_demo_go_freaky_small, R.drawable.pack_demo_go_freaky, R.drawable.pack_image_go_freaky,
            itemNames = listOf("Anaglyph", "Psychedelic", "Plasma"),
            inApp = ProductId.of("pack_pseudo_collection")),

    /**
     * Feature.BlueAndWhite points at this pack.
     */
    BlackAndWhite(R.string.black_and_white, R.drawable.pack_demo_black_and_white_small, R.drawable.pack_demo_black_and_white, R.drawable.pack_image_black_and_white,
            itemNames = listOf("Grayscale", "OldMovie", "BwStrobe"),
            inApp = ProductId.of("pack_black_and_white")),

    Glitch(R.string.glitch, R.drawable.pack_demo_glitch_small, R.drawable.pack_demo_glitch, R.drawable.pack_image_glitch,
            itemNames = listOf("Filter11", "Filter10", "LowQuality", "Glitch", "BinaryGlitch"),
            inApp = ProductId.of("pack_glitch")),

    MysteriousJapan(R.string.mysterious_japan, R.drawable.pack_demo_mysterious_japan_small, R.drawable.pack_demo_mysterious_japan, R.drawable.pack_image_mysterious_japan,
            itemNames = listOf("AnaglyphFuji", "AnaglyphKyoto", "AnaglyphTokyo", "AnaglyphNagano", "AnaglyphJapan"),
            inApp = ProductId.of("pack_mysterious_japan")),

    North(R.string.north, R.drawable.pack_demo_north_small, R.drawable.pack_demo_north, R.drawable.pack_image_north,
            itemNames = listOf("Reptile", "Bleach", "AnaglyphColdNight"),
            inApp = ProductId.of("pack_north")),

    Dreamy(R.string.drunk, R.drawable.pack_demo_drunk_small, R.drawable.pack_demo_drunk, R.drawable.pack_image_drunk,
            itemNames = listOf("Drunk", "SplitColor", "Dispersion"),
            inApp = ProductId.of("pack_drunk")),

    NeonJungle(R.string.neon, R.drawable.pack_demo_neon_small, R.drawable.pack_demo_neon, R.drawable.pack_image_neon,
            itemNames = listOf("Thermal", "Ultraviolet", "Solarization"),
            inApp = ProductId.of("pack_neon")),

    OnFire(R.string.fire_baby, R.drawable.pack_demo_fire_baby_small, R.drawable.pack_demo_fire_baby, R.drawable.pack_image_fire_baby,
            itemNames = listOf("FalseColor", "Fire"),
            inApp = ProductId.of("pack_fire_baby")),

    Disco(R.string.catch_the_rainbow, R.drawable.pack_demo_catch_the_rainbow_small, R.drawable.pack_demo_catch_the_rainbow, R.drawable.pack_image_catch_the_rainbow,
            itemNames = listOf("Wisp"),
            inApp = ProductId.of("pack_catch_the_rainbow")),

    Colors(R.string.color_life, R.drawable.pack_demo_color_life_small, R.drawable.pack_demo_color_life, R.drawable.pack_image_color_life,
            itemNames = listOf("ColorBalance", "Violet", "ColorWheel", "ColorPulse"),
            inApp = ProductId.of("pack_color_life")),

    WhatsOnTv(R.string.tv_cast, R.drawable.pack_demo_whats_on_tv_small, R.drawable.pack_demo_whats_on_tv, R.drawable.pack_image_whats_on_tv,
            itemNames = listOf("TvShop"),
            inApp = ProductId.of("pack_whats_on_tv")),

    PixelMachine(R.string.pixel_art, R.drawable.pack_demo_pixel_art_small, R.drawable.pack_demo_pixel_art, R.drawable.pack_image_pixel_art,
            itemNames = listOf("Pixelation", "Polygons", "CGAColorSpace", "Rombus"),
            inApp = ProductId.of("pack_pixel_art")),

    InTheGreentime(R.string.green_world, R.drawable.pack_demo_green_world_small, R.drawable.pack_demo_green_world, R.drawable.pack_image_green_word,
            itemNames = listOf("Matrix", "Verde", "Turquoise", "Hola"),
            inApp = ProductId.of("pack_in_the_greentime")),

    FishEye(R.string.crazy_guy, R.drawable.pack_demo_crazy_guy_small, R.drawable.pack_demo_crazy_guy, R.drawable.pack_image_crazy_guy,
            itemNames = listOf("GoFast", "Warp", "NoisyMirror", "Wavy", "Spirals"),
            inApp = ProductId.of("pack_crazy_guy")),

    Comics(R.string.comics, R.drawable.pack_demo_comics_small, R.drawable.pack_demo_comics, R.drawable.pack_image_comics,
            itemNames = listOf("Dawnbringer", "Crosshatching", "CrossStitching"),
            inApp = ProductId.of("pack_comics")),

    Mirror(R.string.mirror, R.drawable.pack_demo_mirror_small, R.drawable.pack_demo_mirror, R.drawable.pack_image_mirror,
            itemNames = listOf("MirrorLTR", "MirrorTTB"),
            inApp = ProductId.of("pack_mirror"));

    /**
     * Resolved once when the enum class initializes, so App.context() must already be usable by
     * then, and a later change to titleRes or to the locale does not alter it.
     */
    override val title: String = App.context().getString(titleRes)

    /**
     * Counted from the names, so it needs no Filter lookup and matches the size of items once that
     * list is built.
     */
    override val count: Int = itemNames.size

    /**
     * Not cached: each read asks App.purchases() again, so it follows purchases made while the app
     * runs.
     */
    override val isAvailable: Boolean
        get() = App.purchases().isAvailable(inApp)

    /**
     * Null until items is first read; as an enum field it then lasts for the life of the process.
     */
    private var _items: List<Filter>? = null

    override val items: List<Filter>
        get() {
            if (_items == null) {
                _items = ArrayList<Filter>().apply {
                    itemNames.forEach {
                        // Filter.valueOf throws IllegalArgumentException if a name isn't a Filter
                        // constant, and that surfaces here on first access, not at startup.
                        add(Filter.valueOf(it))
                    }
                }
            }
            return _items!!
        }
}
