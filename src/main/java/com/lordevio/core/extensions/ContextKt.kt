/*
 * Small helpers on Context and text: a short vibration, the theme's accent colour, HTML parsing,
 * and spans that restyle part of a text. The vibration uses the one-shot effect on newer devices
 * and the plain duration call before it. applyFont and applyColor both end in applySpan, which
 * styles only the first match of a substring: in place when the text is already Spannable,
 * otherwise on a new SpannableString.
 */
package com.lordevio.core.extensions

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.lordevio.ui.App
import java.util.Locale
import java.util.UUID
import stop.motion.app.R

fun uniqueId(): String = UUID.randomUUID().toString()

fun Context.vibrate(milliseconds: Long = 20) {
    // Returns quietly when the service is missing or is not a Vibrator, and the next line returns
    // when the device has no vibrator, so callers need no checks of their own.
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
    if (!vibrator.hasVibrator()) return
    // VibrationEffect exists only from API 26; older devices take the deprecated call with the
    // plain duration.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(milliseconds)
    }
}

@JvmName("vibrateContext")
fun vibrate(context: Context?, milliseconds: Long = 20) {
    context?.vibrate(milliseconds)
}

/** The theme's accent colour, or the app's accent colour when the theme has none. */
fun Context.getAccent(): Int {
    val value = TypedValue()
    // The attribute counts only when it resolves to a literal colour value; a missing attribute or
    // a value of another type falls back to R.color.theme_accent.
    return if (theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true) &&
            value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        value.data
    } else ContextCompat.getColor(this, R.color.theme_accent)
}

@JvmName("accentOf")
fun getAccent(context: Context): Int = context.getAccent()

fun String.toLow(): String = lowercase(Locale.ENGLISH)

@Suppress("DEPRECATION")
fun String.toHtml(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
} else Html.fromHtml(this)

/** Gives the first occurrence of [part] the font [font]; the text is unchanged when it lacks [part]. */
fun CharSequence.applyFont(part: String, @FontRes font: Int): CharSequence {
    // When the font can't be loaded, the text comes back unchanged and unstyled.
    val typeface = ResourcesCompat.getFont(App.context(), font) ?: return this
    return applySpan(part, FontSpan(typeface))
}

/** Gives the first occurrence of [part] the colour [color]. */
fun CharSequence.applyColor(part: String, @ColorRes color: Int): CharSequence =
        applySpan(part, ForegroundColorSpan(ContextCompat.getColor(App.context(), color)))

private fun CharSequence.applySpan(part: String, span: Any): CharSequence {
    val start = indexOf(part)
    // An empty part would match at index 0 and make an empty span, so it is rejected, the same as
    // text with no match.
    if (part.isEmpty() || start < 0) return this
    // Text that is already Spannable gets the span in place, so the caller's own object changes;
    // any other text is copied into a new SpannableString.
    val spannable = this as? Spannable ?: SpannableString(this)
    spannable.setSpan(span, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

/**
 * Sets the typeface both for drawing and for measuring, so line widths are computed with the same
 * font that is drawn.
 */
private class FontSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.typeface = typeface
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
    }
}
