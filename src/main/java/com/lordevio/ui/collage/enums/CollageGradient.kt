package com.lordevio.ui.collage.enums

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Linear gradients for backgrounds: [colors] at the positions [stops] (0..1), along [angle]
 * degrees (0 runs left to right, 90 bottom to top). The ordinal is parceled and tracked, so new
 * entries go at the end. The free ones come first.
 */
enum class CollageGradient(val colors: IntArray, val stops: FloatArray, val angle: Float, val premium: Boolean) {
    SUNNY(intArrayOf(0xFFFFE259.toInt(), 0xFFFFA751.toInt()), floatArrayOf(0f, 1f), 90f, false),
    MINT(intArrayOf(0xFF43E97B.toInt(), 0xFF38F9D7.toInt()), floatArrayOf(0f, 1f), 45f, false),
    SKY(intArrayOf(0xFF4FACFE.toInt(), 0xFF00F2FE.toInt()), floatArrayOf(0f, 1f), 0f, false),
    PEACH(intArrayOf(0xFFFF9A9E.toInt(), 0xFFFAD0C4.toInt()), floatArrayOf(0f, 1f), 90f, true),
    VIOLET(intArrayOf(0xFF8E2DE2.toInt(), 0xFF4A00E0.toInt()), floatArrayOf(0f, 1f), 45f, true),
    FIRE(intArrayOf(0xFFF12711.toInt(), 0xFFF5AF19.toInt()), floatArrayOf(0f, 1f), 135f, true),
    NIGHT(intArrayOf(0xFF0F2027.toInt(), 0xFF203A43.toInt(), 0xFF2C5364.toInt()), floatArrayOf(0f, 0.5f, 1f), 90f, true),
    RAINBOW(
        intArrayOf(0xFFFF5F6D.toInt(), 0xFFFFC371.toInt(), 0xFF43E97B.toInt(), 0xFF4FACFE.toInt()),
        floatArrayOf(0f, 0.33f, 0.66f, 1f), 0f, true
    ),
    BERRY(intArrayOf(0xFFDA22FF.toInt(), 0xFF9733EE.toInt()), floatArrayOf(0f, 1f), 135f, true),
    OCEAN(intArrayOf(0xFF2E3192.toInt(), 0xFF1BFFFF.toInt()), floatArrayOf(0f, 1f), 45f, true);

    /** A drawable that fills its bounds with the gradient. */
    fun drawable(): Drawable = PaintDrawable().apply {
        shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader = shader(width.toFloat(), height.toFloat())
        }
    }

    /** The gradient across a width x height area, through its centre. */
    fun shader(width: Float, height: Float): Shader {
        val radians = Math.toRadians(angle.toDouble())
        val dx = cos(radians).toFloat()
        val dy = -sin(radians).toFloat()
        // Half the length of the area's projection on the direction, so the ends touch its corners.
        val half = (abs(dx) * width + abs(dy) * height) / 2
        val cx = width / 2
        val cy = height / 2
        return LinearGradient(
            cx - dx * half, cy - dy * half, cx + dx * half, cy + dy * half,
            colors, stops, Shader.TileMode.CLAMP
        )
    }
}
