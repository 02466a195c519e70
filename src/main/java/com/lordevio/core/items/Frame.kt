/*
 * Describes the overlay frames. Each frame has a preview drawable, an asset file name and a
 * drawable for each of three aspect ratios (horizontal, vertical and square), plus an optional
 * InApp. Frame implements Item, so lists can show its key, preview, colour, title and in-app link.
 * src and pathByRatio pick the asset for a RatioFormat, and playerRes picks the drawable.
 * fromString turns a stored key back into a Frame.
 */
package com.lordevio.core.items

import androidx.annotation.DrawableRes

import com.lordevio.core.ffmpeg.entity.RatioFormat
import com.lordevio.core.storage.AssetsHelper
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.billing.InApps

import stop.motion.app.R

/**
 * Constructor order is the preview, then the three asset names, then the three drawables, each
 * group as horizontal, vertical and square. inApp defaults to null, which NONE and the seven
 * frames from RED to RAINBOW keep.
 */
enum class Frame(@DrawableRes val previewRes: Int, val src: String, val srcVert: String,
                 val srcSquare: String, val player: Int, val playerVert: Int, val playerSquare: Int,
                 val inApp: InApp? = null) : Item {

    /**
     * NONE has empty asset names and zero drawable ids, and fromString falls back to it.
     */
    NONE(R.drawable.normal, "", "", "", 0, 0, 0),
    RED(R.drawable.mini_red, "frame_red.png", "frame_red_vert.png", "frame_red_square.png",
            R.drawable.frame_red, R.drawable.frame_red_vert, R.drawable.frame_red_square),
    FOOD(R.drawable.mini_food, "frame_food.png", "frame_food_vert.png", "frame_food_square.png",
            R.drawable.frame_food, R.drawable.frame_food_vert, R.drawable.frame_food_square),
    KODAK(R.drawable.mini_kodak, "frame_kodak.png", "frame_kodak_vert.png", "frame_kodak_square.png",
            R.drawable.frame_kodak, R.drawable.frame_kodak_vert, R.drawable.frame_kodak_square),
    TRIANGLE(R.drawable.mini_triangle, "frame_triangle.png", "frame_triangle_vert.png", "frame_triangle_square.png",
            R.drawable.frame_triangle, R.drawable.frame_triangle_vert, R.drawable.frame_triangle_square),
    WE_ARE_YOUNG(R.drawable.mini_young, "frame_young.png", "frame_young_vert.png", "frame_young_square.png",
            R.drawable.frame_young, R.drawable.frame_young_vert, R.drawable.frame_young_square),
    BLUE_PAINT(R.drawable.mini_bluepaint, "frame_bluepaint.png", "frame_bluepaint_vert.png", "frame_bluepaint_square.png",
            R.drawable.frame_bluepaint, R.drawable.frame_bluepaint_vert, R.drawable.frame_bluepaint_square),
    RAINBOW(R.drawable.mini_rainbow, "frame_rainbow.png", "frame_rainbow_vert.png", "frame_rainbow_square.png",
            R.drawable.frame_rainbow, R.drawable.frame_rainbow_vert, R.drawable.frame_rainbow_square),
    GLITCH(R.drawable.mini_glitch, "frame_glitch.png", "frame_glitch_vert.png", "frame_glitch_square.png",
            R.drawable.frame_glitch, R.drawable.frame_glitch_vert, R.drawable.frame_glitch_square, InApps.GLITCH),
    CLOCK(R.drawable.mini_digitalclock, "frame_digitalclock.png", "frame_digitalclock_vert.png", "frame_digitalclock_square.png",
            R.drawable.frame_digitalclock, R.drawable.frame_digitalclock_vert, R.drawable.frame_digitalclock_square,
            InApps.DIGITALCLOCK),
    STARS(R.drawable.mini_goldenstars, "frame_goldenstars.png", "frame_goldenstars_vert.png", "frame_goldenstars_square.png",
            R.drawable.frame_goldenstars, R.drawable.frame_goldenstars_vert, R.drawable.frame_goldenstars_square,
            InApps.GOLDENSTARS),
    REC(R.drawable.mini_rec, "frame_rec.png", "frame_rec_vert.png", "frame_rec_square.png",
            R.drawable.frame_rec, R.drawable.frame_rec_vert, R.drawable.frame_rec_square, InApps.REC),
    RED_PAINT(R.drawable.mini_redpaint, "frame_redpaint.png", "frame_redpaint_vert.png", "frame_redpaint_square.png",
            R.drawable.frame_redpaint, R.drawable.frame_redpaint_vert, R.drawable.frame_redpaint_square, InApps.REDPAINT),
    DOLLAR(R.drawable.mini_dollar, "frame_dollar.png", "frame_dollar_vert.png", "frame_dollar_square.png",
            R.drawable.frame_dollar, R.drawable.frame_dollar_vert, R.drawable.frame_dollar_square, InApps.DOLLAR),
    WINTER(R.drawable.mini_winter, "frame_winter.png", "frame_winter_vert.png", "frame_winter_square.png",
            R.drawable.frame_winter, R.drawable.frame_winter_vert, R.drawable.frame_winter_square, InApps.HELLOWINTER);

    /**
     * key() is the constant name, which fromString matches, so a key() value turns back into the
     * same frame.
     */
    override fun key() = this.name
    @DrawableRes
    override fun preview() = previewRes
    /**
     * Every frame returns the same colour resource.
     */
    override fun color() = R.color.edit_property_sticker_end
    override fun title() = title
    override fun inApp() = inApp
    /**
     * The title is built from the name: WE_ARE_YOUNG becomes "we_are_young", splits into three
     * words and joins as "We Are Young"; NONE gives "None".
     */
    val title = name.toLowerCase().split("_").joinToString(" ") { it.capitalize() }

    fun getRatio() {}

    /**
     * The when has no else branch, so it compiles only while it covers every RatioFormat case; a
     * new case must be handled here and in playerRes.
     */
    fun src(ratioFormat: RatioFormat): String = when (ratioFormat) {
        RatioFormat.HORIZONTAL -> src
        RatioFormat.VERTICAL -> srcVert
        RatioFormat.SQUARE -> srcSquare
    }

    /**
     * Resolves the asset name for the ratio through AssetsHelper.getFullFramePath.
     */
    fun pathByRatio(ratioFormat: RatioFormat) = AssetsHelper.getFullFramePath(src(ratioFormat))

    /** The frame's drawable for the ratio. */
    fun playerRes(ratioFormat: RatioFormat): Int = when (ratioFormat) {
        RatioFormat.HORIZONTAL -> player
        RatioFormat.VERTICAL -> playerVert
        RatioFormat.SQUARE -> playerSquare
    }

    companion object {

        /**
         * Does an exact, case-sensitive scan over the constant names; any other text gives NONE
         * instead of throwing as valueOf would. Example: "GLITCH" gives GLITCH, and "glitch" gives
         * NONE.
         */
        fun fromString(text: String): Item {
            for (frame in Frame.values()) {
                if (frame.name == text) return frame
            }
            return Frame.NONE
        }
    }
}
