/*
 * Draws a circular button whose whole look is its background: a ripple over a filled oval plus an
 * optional icon, clipped by an oval mask. Colors and the icon come from the CircleActionButton
 * styleable in init, and then updateIconTint and updateBackground build the drawables.
 * setIconResource rebuilds the whole background, while setIconColor only retints the drawables
 * that already exist. The view measures to SIZE plus its padding.
 */
package com.lordevio.ui.common.widget.toolbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.lordevio.ui.base.extensions.getDp
import stop.motion.app.R

class CircleActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var iconColor: ColorStateList? = null
    private var circleColor: ColorStateList? = null
    private var icon: Drawable? = null
    /**
     * Holds the RippleDrawable that updateBackground installs as the view background.
     */
    private var rippleDrawable: Drawable? = null
    private var circleDrawable: Drawable? = null

    // Pressed state is not dispatched any further.
    override fun dispatchSetPressed(pressed: Boolean) {}

    init {
        loadAttributes(context, attrs, defStyleAttr)
        // At this point circleDrawable is still null, so the circle's first color comes from the
        // paint set in updateBackground rather than from a tint list.
        updateIconTint()
        updateBackground()
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            context.theme.obtainStyledAttributes(
                attrs, R.styleable.CircleActionButton, defStyleAttr, 0
            ).apply {
                // recycle in finally returns the TypedArray even when reading a value throws.
                try {
                    circleColor = getColorStateList(R.styleable.CircleActionButton_circleColor)
                    iconColor = getColorStateList(R.styleable.CircleActionButton_circleIconColor)
                    getColorStateList(R.styleable.CircleActionButton_circleRippleColor)
                    icon = getDrawable(R.styleable.CircleActionButton_circleIcon)
                } finally {
                    recycle()
                }
            }
        }
    }

    private fun updateBackground() {
        // The icon is tinted before it goes into the layer, so the layer shows it already colored.
        iconColor?.let { tint -> icon?.run { DrawableCompat.setTintList(DrawableCompat.wrap(this), tint) } }
        val shape = OvalShape()
        // Only the mask's opaque area matters, and it limits the white ripple to the oval.
        val maskDrawable = ShapeDrawable(shape).apply { paint.color = 0xffffffff.toInt() }
        circleDrawable = ShapeDrawable(shape).apply {
            // Without a circleColor the oval stays transparent, and then only the icon and the
            // ripple show.
            paint.color = circleColor?.defaultColor ?: Color.TRANSPARENT
        }
        // Every layer is stretched to the view bounds, so the icon is drawn over the full circle.
        val layerDrawable: LayerDrawable = if (icon == null) {
            LayerDrawable(arrayOf(circleDrawable))
        } else {
            LayerDrawable(arrayOf(circleDrawable, icon))
        }
        rippleDrawable = RippleDrawable(ColorStateList.valueOf(0xFFFFFFFF.toInt()), layerDrawable, maskDrawable)
        setBackground(rippleDrawable)
    }

    private fun updateCircleTint() {
        circleDrawable?.setTintList(circleColor)
    }

    private fun updateIconTint() {
        icon?.setTintList(iconColor)
        updateCircleTint()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = paddingLeft + SIZE + paddingRight
        val desiredHeight = paddingTop + SIZE + paddingBottom
        // resolveSizeAndState uses the parent's size under EXACTLY, the smaller of the two under
        // AT_MOST, and the desired size under UNSPECIFIED. For example, 4 px padding on each side
        // asks for SIZE + 8.
        val width = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1)
        val height = resolveSizeAndState(desiredHeight, heightMeasureSpec, 1)
        setMeasuredDimension(width, height)
    }

    /**
     * This only stores the color. It shows once updateIconTint or updateBackground runs, for
     * example through setIconColor or setIconResource.
     */
    fun setCircleColor(@ColorInt tint: Int) {
        circleColor = ColorStateList.valueOf(tint)
    }

    fun setIconColor(@ColorInt tint: Int) {
        iconColor = ColorStateList.valueOf(tint)
        updateIconTint()
    }

    fun setIconResource(@DrawableRes resId: Int) {
        // Rebuilding the background also recreates the oval with the current circleColor.
        icon = AppCompatResources.getDrawable(context, resId)
        updateBackground()
    }

    companion object {
        private val SIZE = getDp(36)
    }
}
