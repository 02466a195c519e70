/*
 * An image view that derives one of its dimensions from the other according to an aspect mode. The
 * mode and orientation come from XML attributes or from setAspect and setAspectMode. onMeasure
 * lets the superclass measure first, then computes the dependent side and measures again with both
 * sides exact. Horizontal orientation keeps the width and derives the height; vertical keeps the
 * height and derives the width. The ratio and mode are kept in a Bundle across instance-state save
 * and restore.
 */
package com.lordevio.ui.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import editor.video.motion.fast.slow.R

open class AspectRatioImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var aspect: Aspect = Aspect.NONE
    private var aspectRatio: Float = ASPECT_DEFAULT
    private var orientation = HORIZONTAL

    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Values other than HORIZONTAL and VERTICAL are ignored, leaving the previous orientation.
     */
    private fun setOrientation(value: Int) {
        if (value == HORIZONTAL || value == VERTICAL) orientation = value
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        if (attrs != null) {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, defStyleRes)
            try {
                val iMode: Int = ta.getInt(R.styleable.AspectRatioImageView_aspectMode, 0)
                // Matched against Aspect.code; unknown values, including the default 0, give NONE.
                when (iMode) {
                    Aspect.SQUARE.code -> aspect = Aspect.SQUARE
                    Aspect.CINEMA.code -> aspect = Aspect.CINEMA
                    Aspect.CUSTOM.code -> {
                        aspect = Aspect.CUSTOM
                        val width = ta.getFloat(R.styleable.AspectRatioImageView_aspectValueW, 1f)
                        val height = ta.getFloat(R.styleable.AspectRatioImageView_aspectValueH, 1f)
                        // Ratio is H/W from attributes, as in the other modes; each defaults to 1, giving 1.0.
                        aspectRatio = height / width
                    }
                    Aspect.DISPLAY.code -> aspect = Aspect.DISPLAY
                    Aspect.PHOTO.code -> aspect = Aspect.PHOTO
                    else -> aspect = Aspect.NONE
                }
                setOrientation(ta.getInt(R.styleable.AspectRatioImageView_orientationMode, HORIZONTAL))
            } finally {
                ta.recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This first pass only supplies the measured size of the side that is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth
        val h = measuredHeight
        val width: Int
        val height: Int

        when (orientation) {
            VERTICAL -> {
                width = getSizeByMode(h, w)
                height = h
            }
            else -> {
                width = w
                height = getSizeByMode(w, h)
            }
        }
        // EXACTLY pins both sides, so the result overrides what the first pass chose.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * size is the kept side and the return value is the other side. For a horizontal view 1080 px
     * wide, CINEMA gives 607 (1080 × 0.5625 = 607.5, truncated), PHOTO gives 810 and SQUARE gives
     * 1080. NONE returns defaultSize, the other side's first-pass value.
     */
    private fun getSizeByMode(size: Int, defaultSize: Int): Int = when (aspect) {
        Aspect.SQUARE -> size
        Aspect.CINEMA -> (size.toFloat() * ASPECT_CINEMA).toInt()
        Aspect.DISPLAY -> {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val point = Point()
            display.getSize(point)
            (size.toFloat() * (point.x.toFloat() / point.y.toFloat())).toInt()
        }
        Aspect.CUSTOM -> (size.toFloat() * aspectRatio).toInt()
        Aspect.PHOTO -> (size.toFloat() * ASPECT_PHOTO).toInt()
        else -> defaultSize
    }

    /**
     * Also switches the mode to CUSTOM; nothing happens when the ratio equals the current one.
     */
    fun setAspect(aspectRatio: Float) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio
            aspect = Aspect.CUSTOM
            requestLayout()
        }
    }

    fun setAspectMode(mode: Aspect) {
        if (aspect != mode) {
            aspect = mode
            requestLayout()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState())
        bundle.putFloat(STATE_ASPECT, aspectRatio)
        bundle.putString(STATE_MODE, aspect.name)
        return bundle
    }

    @SuppressLint("MissingSuperCall")
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // The mode is stored by enum name and read back with valueOf, so the stored string
            // must match an Aspect constant name.
            aspect = Aspect.valueOf(state.getString(STATE_MODE)!!)
            aspectRatio = state.getFloat(STATE_ASPECT)
            super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
        } else super.onRestoreInstanceState(state)
    }


    /**
     * code is the integer the aspectMode attribute uses for each mode.
     */
    enum class Aspect constructor(var code: Int) {
        NONE(0),
        CUSTOM(1),
        SQUARE(2),
        CINEMA(3),
        DISPLAY(4),
        PHOTO(5)
    }


    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1

        private const val STATE_SUPER = "kit.ui.widget.State.Super"
        private const val STATE_ASPECT = "kit.ui.widget.State.Aspect"
        private const val STATE_MODE = "kit.ui.widget.State.ModeDraw"

        private const val ASPECT_DEFAULT = 1.0F
        private const val ASPECT_CINEMA = 0.5625f
        private const val ASPECT_PHOTO = 0.75f
    }
}
