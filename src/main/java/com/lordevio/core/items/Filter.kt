/*
 * Lists every selectable GL filter as an enum constant holding a display title, an optional pack
 * name and a factory that makes the filter. Because each constant is an Item, lists built from
 * items() read the key, title, preview, color and purchase straight from it. Purchase gating goes
 * through pack: a named pack is looked up in FilterPack on first use and cached, and its purchase
 * is used, while constants with no pack fall back to ItemPurchases. A chosen filter moves between
 * screens as its constant name in a Bundle, written by set and read back by getFilter.
 */
package com.lordevio.core.items

import android.os.Bundle
import androidx.annotation.Keep
import com.lordevio.core.filter.GlFilter
import com.lordevio.ui.App
import com.lordevio.core.filter.filters.BaseFilter
import com.lordevio.ui.base.billing.InApp as Purchase
import stop.motion.app.R

@Keep
enum class Filter(
    val title: String,
    private val packName: String? = null,
    private val builder: () -> BaseFilter = OriginalBuilder
) : Item {
    /**
     * Takes both defaults: no pack, and OriginalBuilder as its factory.
     */
    Original("ORIGINAL"),
    Filter1("NATURAL 01", null, Natural01Builder),
    Filter2("NATURAL 02", null, Natural02Builder),
    Filter3("NATURAL 03", null, Natural03Builder),
    Haze("NATURAL 04", null, HazeBuilder),
    Vignette("NATURAL 05", null, VignetteBuilder),
    Sharpen("NATURAL 06", null, SharpenBuilder),
    Filter12("LIGHT 01", null, Light01Builder),
    Filter13("LIGHT 02", null, Light02Builder),
    Filter14("LIGHT 03", null, Light03Builder),
    Filter9("LIGHT 04", null, Light04Builder),
    Sepia("VINTAGE 01", null, SepiaBuilder),
    Filter8("VINTAGE 02", null, Vintage02Builder),
    Crt("LMP", null, CrtBuilder),
    Gloomy("COLD", null, GloomyBuilder),
    Grayscale("BW 01", "BlackAndWhite", GrayscaleBuilder),
    OldMovie("BW 02", "BlackAndWhite", OldMovieBuilder),
    BwStrobe("BW 03", "BlackAndWhite", BwStrobeBuilder),
    Filter7("VS 01", "VanillaSky", VanillaSky01Builder),
    Filter6("VS 02", "VanillaSky", VanillaSky02Builder),
    Filter5("VS 03", "VanillaSky", VanillaSky03Builder),
    AnaglyphFuji("RGB 01", "MysteriousJapan", FujiBuilder),
    AnaglyphKyoto("RGB 02", "MysteriousJapan", KyotoBuilder),
    AnaglyphTokyo("RGB 03", "MysteriousJapan", TokyoBuilder),
    AnaglyphNagano("RGB 04", "MysteriousJapan", NaganoBuilder),
    AnaglyphJapan("RGB 05", "MysteriousJapan", JapanBuilder),
    Filter11("GLT 01", "Glitch", Glitch01Builder),
    Filter10("GLT 02", "Glitch", Glitch02Builder),
    LowQuality("GLT 03", "Glitch", LowQualityBuilder),
    Glitch("GLT 04", "Glitch", Glitch04Builder),
    BinaryGlitch("GLT 05", "Glitch", BinaryGlitchBuilder),
    Reptile("NTH 01", "North", ReptileBuilder),
    Bleach("NTH 02", "North", BleachBuilder),
    AnaglyphColdNight("NTH 03", "North", AnaglyphColdNightBuilder),
    Pixelation("PM 01", "PixelMachine", PixelationBuilder),
    Polygons("PM 02", "PixelMachine", PolygonsBuilder),
    CGAColorSpace("PM 03", "PixelMachine", CGAColorSpaceBuilder),
    Rombus("PM 04", "PixelMachine", RombusBuilder),
    TvShop("TV", "WhatsOnTv", TvShopBuilder),
    Matrix("GT 01", "InTheGreentime", MatrixBuilder),
    Verde("GT 02", "InTheGreentime", VerdeBuilder),
    Turquoise("GT 03", "InTheGreentime", TurquoiseBuilder),
    Hola("GT 04", "InTheGreentime", HolaBuilder),
    FalseColor("ONF 01", "OnFire", FalseColorBuilder),
    Fire("ONF 02", "OnFire", FireBuilder),
    Wisp("DISCO", "Disco", WispBuilder),
    Thermal("NJ 01", "NeonJungle", ThermalBuilder),
    Ultraviolet("NJ 02", "NeonJungle", UltravioletBuilder),
    Solarization("NJ 03", "NeonJungle", SolarizationBuilder),
    MirrorLTR("MIR 01", "Mirror", MirrorLtrBuilder),
    MirrorTTB("MIR 02", "Mirror", MirrorTtbBuilder),
    GoFast("FE 01", "FishEye", GoFastBuilder),
    Warp("FE 02", "FishEye", WarpBuilder),
    /**
     * Fisheye has no pack, unlike the other "FE" entries. Because items() keeps declaration order,
     * "FE 04" is listed before "FE 03".
     */
    Fisheye("FE 04", null, FisheyeBuilder),
    NoisyMirror("FE 03", "FishEye", NoisyMirrorBuilder),
    Spirals("FE 05", "FishEye", SpiralsBuilder),
    Drunk("DRM 01", "Dreamy", DrunkBuilder),
    SplitColor("DRM 02", "Dreamy", SplitColorBuilder),
    Dispersion("DRM 03", "Dreamy", DispersionBuilder),
    ColorBalance("CLR 01", "Colors", ColorBalanceBuilder),
    Violet("CLR 02", "Colors", VioletBuilder),
    ColorWheel("CLR 03", "Colors", ColorWheelBuilder),
    ColorPulse("CLR 04", "Colors", ColorPulseBuilder),
    Dawnbringer("CMS 01", "Comics", DawnbringerBuilder),
    Crosshatching("CMS 02", "Comics", CrosshatchingBuilder),
    CrossStitching("CMS 03", "Comics", CrossStitchingBuilder),
    Anaglyph("GFR 01", "GoFreaky", AnaglyphBuilder),
    Psychedelic("GFR 02", "GoFreaky", PsychedelicBuilder),
    Plasma("GRF 03", "GoFreaky", PlasmaBuilder),
    Azul("TINTED 01", null, AzulBuilder),
    BlackBody("TINTED 02", null, BlackBodyBuilder),
    Filter4("TINTED 03", null, Tinted03Builder),
    FixedTone("Pasa", null, FixedToneBuilder),
    NightVision("GRN 01", null, NightVisionBuilder),
    Gameboy("GRN 02", null, GameboyBuilder),
    OrangeTeal("Sunset", null, OrangeTealBuilder),
    Seventy("Calderon", null, SeventyBuilder),
    SmoothTone("Smooth", null, SmoothToneBuilder),
    Beveled("Rupi", null, BeveledBuilder),
    /**
     * Wavy belongs to the FishEye pack even though it is declared away from the other FishEye
     * entries, so pack membership depends only on packName and not on position.
     */
    Wavy("Wave 1", "FishEye", WavyBuilder),
    Lsd("DSL", null, LsdBuilder),
    Laplace("Grey B", null, LaplaceBuilder),
    RadialBlur("Blanco", null, RadialBlurBuilder),
    Fresnel("Fish Eye", null, FresnelBuilder),
    BwLight("Connect", null, BwLightBuilder),
    Posterization("NORD", null, PosterizationBuilder),
    FrostedGlass("Frosted", null, FrostedGlassBuilder),
    Tiles("TILES", null, TilesBuilder),
    SpyGlass("SPY", null, SpyGlassBuilder),
    Invert("INVERT", null, InvertBuilder),
    Snow("SNOW", null, SnowBuilder),
    Rain("RAIN", null, RainBuilder),
    Blur("BLUR", null, BlurBuilder),
    Halftone("WU", null, HalftoneBuilder);

    // Resolved lazily from packName on first access
    private var _pack: FilterPack? = null

    /**
     * For a packed constant this is the pack's purchase. The elvis falls back to
     * ItemPurchases.purchaseOf(this) whenever the left side is null, for example for Original,
     * which has no pack.
     */
    val inApp: Purchase
        get() = pack?.inApp ?: ItemPurchases.purchaseOf(this)

    /**
     * Availability is decided by the app-wide purchases object, not by anything stored on the
     * constant.
     */
    val isAvailable: Boolean
        get() = App.purchases().isAvailable(this)

    /**
     * The value is cached in _pack, so FilterPack.valueOf runs at most once per constant while the
     * lookup keeps succeeding.
     */
    val pack: FilterPack?
        get() {
            // Constants declared without a pack name, such as Original or Blur, never touch
            // FilterPack.
            if (packName == null) return null
            // Enum valueOf throws IllegalArgumentException for an unknown name, so each packName
            // string must match a FilterPack constant name exactly. For example, "BlackAndWhite"
            // on Grayscale resolves to FilterPack.BlackAndWhite.
            if (_pack == null) _pack = FilterPack.valueOf(packName)
            return _pack!!
        }

    /**
     * Invokes the stored factory, so each call returns a new filter instance and never a shared
     * one.
     */
    fun builder(): BaseFilter = builder.invoke()

    /** A new GL filter of this kind, as builder() gives it. */
    val filter: GlFilter
        get() = builder()

    /** Filters have no preview art of their own: all show the plain preview image. */
    val previewRes: Int
        get() = R.drawable.normal

    /**
     * The key is the constant name, such as "Filter12", and not the title "LIGHT 01". Renaming a
     * constant therefore changes its key.
     */
    override fun key() = name

    override fun preview() = previewRes

    /**
     * Every filter returns the same color resource.
     */
    override fun color() = R.color.edit_property_filter_end

    override fun title() = title

    /**
     * Exposes the inApp property through the Item interface, so packed and unpacked filters
     * resolve their purchase the same way.
     */
    override fun inApp(): Purchase? = inApp

    /** Writes this filter into bundle, for getFilter to read back. */
    fun set(bundle: Bundle) = bundle.putString(KEY_FILTER, name)

    /**
     * Entry points for listing all filters and for reading one back from a Bundle.
     */
    companion object {
        private const val KEY_FILTER = "filter"

        // Builds a new list in declaration order on each call, so callers can hold it without
        // affecting later calls.
        fun items(): List<Filter> = values().toList()

        // Returns null for a null bundle, a missing key or a name no constant has. It uses find
        // instead of valueOf, which would throw on an unknown name.
        fun getFilter(bundle: Bundle?): Filter? =
            bundle?.getString(KEY_FILTER)?.let { key -> values().find { it.name == key } }
    }
}
