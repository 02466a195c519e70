package com.lordevio.ui.base.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Region
import android.graphics.RectF
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.DimenRes
import kotlin.random.Random

private val metrics: DisplayMetrics
    get() = Resources.getSystem().displayMetrics

fun getDp(value: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics)

fun getDp(value: Int): Int = getDp(value.toFloat()).toInt()

@JvmName("floatDp")
fun Float.getDp(): Float = getDp(this)

@JvmName("intDp")
fun Int.getDp(): Int = getDp(this)

val Int.dp: Int
    @JvmName("intDpValue") get() = getDp(this)

fun getSp(value: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics)

fun Context.dimen(@DimenRes id: Int): Float = resources.getDimension(id)

@JvmName("dimenOf")
fun dimen(context: Context, @DimenRes id: Int): Float = context.dimen(id)

fun Context.dimenInt(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

@JvmName("dimenIntOf")
fun dimenInt(context: Context, @DimenRes id: Int): Int = context.dimenInt(id)

/** Width of the display in pixels. */
fun Context.getDisplayWidth(): Int {
    val manager = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return resources.displayMetrics.widthPixels
    val displayMetrics = DisplayMetrics()
    @Suppress("DEPRECATION")
    manager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

@JvmName("displayWidthOf")
fun getDisplayWidth(context: Context): Int = context.getDisplayWidth()

/** The view's frame in its parent, moved by its translation. */
fun View.getBounds(rect: RectF) {
    rect.set(left + translationX, top + translationY, right + translationX, bottom + translationY)
}

/** The measured size for [desired] under [measureSpec], like View.resolveSize. */
fun reconcileSize(desired: Int, measureSpec: Int): Int {
    val size = View.MeasureSpec.getSize(measureSpec)
    return when (View.MeasureSpec.getMode(measureSpec)) {
        View.MeasureSpec.EXACTLY -> size
        View.MeasureSpec.AT_MOST -> minOf(desired, size)
        else -> desired
    }
}

/**
 * Moves from the previous height [previous] toward [target] by 1/[randomness] of the way, then
 * shifts the result by a random amount within ±[randomShift].
 */
fun softTransition(target: Float, previous: Float, randomness: Float, randomShift: Float): Float {
    val value = previous + (target - previous) / randomness
    return value + (Random.nextFloat() * 2f - 1f) * randomShift
}

/** Leaves out [rect] from the clip, on every API level. */
fun Canvas.clipSupport(rect: RectF) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        clipOutRect(rect)
    } else {
        @Suppress("DEPRECATION")
        clipRect(rect, Region.Op.DIFFERENCE)
    }
}
