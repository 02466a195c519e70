/*
 * Helpers for UI code: visibility, fades, text styling and links, the soft keyboard, toasts,
 * snackbars, window insets, the clipboard and file sharing. The visibility helpers only set
 * fields. showAnimate and goneAnimate first cancel any running fade, so the latest call decides
 * the end state. drawingRect gives a view's place in window coordinates. Canvas.withView applies a
 * view's rotation and scale around its pivot for drawing by hand.
 */
package com.lordevio.core.extensions

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import java.io.File

/**
 * Default fade length in milliseconds for showAnimate and goneAnimate.
 */
private const val ANIMATE_DURATION = 300L

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Keeps the view's space but hides it (INVISIBLE). */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/** Fades the view in from transparent and leaves it visible. */
fun View.showAnimate(duration: Long = ANIMATE_DURATION) {
    // Cancelling first stops the end action of a pending goneAnimate, which would otherwise set
    // the view GONE after this fade-in.
    animate().cancel()
    // A view that is already visible keeps its current alpha, so a fade-in started during a
    // fade-out goes on from there instead of jumping to 0.
    if (visibility != View.VISIBLE) alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).setListener(null).start()
}

/** Fades the view out and sets it GONE when the fade ends. */
fun View.goneAnimate(duration: Long = ANIMATE_DURATION) {
    animate().cancel()
    // Alpha is reset to 1 once the view is gone, so a later plain show() makes it fully opaque.
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }.start()
}

/** The view's laid-out rectangle in window coordinates, its translation included. */
fun View.drawingRect(): Rect {
    // With no View parent the location stays (0, 0), and the rect is then relative to the parent.
    // Example: parent at (10, 50) in the window, left 20 and translationX 5.6 give a rect left of
    // 35, because the translation is truncated.
    val location = IntArray(2)
    (parent as? View)?.getLocationInWindow(location)
    val left = location[0] + this.left + translationX.toInt()
    val top = location[1] + this.top + translationY.toInt()
    return Rect(left, top, left + width, top + height)
}

/** Draws [draw] at (left, top) with the view's own rotation and scale around its pivot. */
fun Canvas.withView(left: Float, top: Float, view: View, draw: () -> Unit) {
    // Restoring to the saved count undoes the translate, rotate and scale, even if draw leaves
    // saves of its own unbalanced.
    val save = save()
    translate(left, top)
    // The pivot is in the view's own coordinates, so rotation and scale are applied after the
    // origin moves to (left, top).
    rotate(view.rotation, view.pivotX, view.pivotY)
    scale(view.scaleX, view.scaleY, view.pivotX, view.pivotY)
    draw()
    restoreToCount(save)
}

fun ImageView.loadImage(@DrawableRes image: Int) = setImageResource(image)

fun TextView.setResourceFont(@FontRes font: Int) {
    typeface = ResourcesCompat.getFont(context, font)
}

fun TextView.setResourceColor(@ColorRes color: Int) {
    setTextColor(ContextCompat.getColor(context, color))
}

fun TextView.setShadow() {
    // Shadow of radius 4, shifted 1 px down, black at alpha 120 of 255.
    setShadowLayer(4f, 0f, 1f, Color.argb(120, 0, 0, 0))
}

/** Sets [text] and makes every part of it that equals links[i] clickable; a click gives i. */
fun TextView.setLinks(text: String, links: List<String>, onClick: (Int) -> Unit) {
    val spannable = SpannableString(text)
    links.forEachIndexed { index, link ->
        val start = text.indexOf(link)
        if (link.isNotEmpty() && start >= 0) {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(index)

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // super keeps the usual link colour; the underline is forced on.
                    ds.isUnderlineText = true
                }
            }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    this.text = spannable
    // LinkMovementMethod is what passes taps on the text to the ClickableSpans.
    movementMethod = LinkMovementMethod.getInstance()
}

fun showKeyboard(view: View) {
    // The view is focused first because the soft input is shown for the focused view.
    view.requestFocus()
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun hideKeyboard(view: View) {
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toast(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Fragment.toast(message: String) {
    context?.toast(message)
}

fun Fragment.toast(@StringRes message: Int) {
    context?.toast(message)
}

/** A snackbar on [view] (or the activity's content when null) with one action. */
fun Activity.showSnackBar(view: View?, message: String, action: String, listener: View.OnClickListener, duration: Int) {
    // Falls back to the activity's content view; when neither exists, no snackbar is shown.
    val target = view ?: findViewById(android.R.id.content) ?: return
    Snackbar.make(target, message, duration).setAction(action, listener).show()
}

fun Fragment.showSnackBar(message: String) {
    val target = view ?: return
    Snackbar.make(target, message, Snackbar.LENGTH_SHORT).show()
}

/** Adds the top system window inset to the view's top padding. */
fun View.applyWindowInsets() {
    val top = paddingTop
    // The padding read before the listener is the base, so each inset pass sets the top to base
    // plus inset instead of adding up.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.setPadding(view.paddingLeft, top + insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
        // The insets are returned unconsumed, so children still receive them.
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

fun Context.copyToClipboard(label: String, text: String) {
    val manager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    manager.setPrimaryClip(ClipData.newPlainText(label, text))
}

/** Offers the file to other apps through the share sheet. */
fun shareFile(activity: Activity, file: File, title: String, subject: String) {
    // The authority is the package name, so getUriForFile throws unless a FileProvider with that
    // authority covers the file's directory.
    val uri = FileProvider.getUriForFile(activity, activity.packageName, file)
    val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(Intent.createChooser(intent, title))
}
