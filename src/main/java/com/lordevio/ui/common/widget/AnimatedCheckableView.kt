/*
 * An image view that implements Checkable by swapping drawables. Silent changes show a static
 * checked or unchecked image, and animated changes play a lazily created animated vector
 * transition. The four resource ids come from XML attributes. All state lives in _isChecked, which
 * setChecked and toggle update before choosing how to redraw.
 */
package com.lordevio.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import editor.video.motion.fast.slow.R

class AnimatedCheckableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    @DrawableRes
    private var srcToChecked: Int = 0
    @DrawableRes
    private var srcToUnchecked: Int = 0
    @DrawableRes
    private var srcChecked: Int = 0
    @DrawableRes
    private var srcUnchecked: Int = 0
    private var toUnchecked: AnimatedVectorDrawableCompat? = null
    private var toChecked: AnimatedVectorDrawableCompat? = null
    private var _isChecked: Boolean = false

    override fun isChecked(): Boolean = _isChecked

    override fun setChecked(checked: Boolean) = setChecked(checked, false)

    /**
     * Does nothing when the state is unchanged, so neither the image nor a running animation is
     * replaced.
     */
    fun setChecked(checked: Boolean, animate: Boolean) {
        if (_isChecked != checked) {
            _isChecked = checked
            if (animate) updateAnimate() else updateStatic()
        }
    }

    /**
     * Unlike setChecked, this flips the state and animates on every call.
     */
    override fun toggle() {
        _isChecked = !_isChecked
        updateAnimate()
    }


    init {
        initAttributes(context, attrs, defStyleAttr)
        // Draws the initial image explicitly, since setChecked redraws only when the state
        // changes.
        updateStatic()
    }


    /**
     * The ids stay 0 when attrs is null or an attribute is missing, and the checked flag stays
     * false.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.AnimatedCheckableView, defStyleAttr, 0)
            try {
                srcToChecked = ta.getResourceId(R.styleable.AnimatedCheckableView_src_to_checked, srcToChecked)
                srcToUnchecked = ta.getResourceId(R.styleable.AnimatedCheckableView_src_to_unchecked, srcToUnchecked)
                srcChecked = ta.getResourceId(R.styleable.AnimatedCheckableView_src_checked, srcChecked)
                srcUnchecked = ta.getResourceId(R.styleable.AnimatedCheckableView_src_unchecked, srcUnchecked)
                _isChecked = ta.getBoolean(R.styleable.AnimatedCheckableView_checked, _isChecked)
            } finally {
                ta.recycle()
            }
        }
        isChecked = _isChecked
    }


    private fun updateStatic() {
        if (_isChecked)
            setImageResource(srcChecked)
        else
            setImageResource(srcUnchecked)
    }

    /**
     * Builds the transition once from srcToChecked and reuses it on later calls; the reverse
     * getter below does the same.
     */
    private fun getToCheckedDrawable(): AnimatedVectorDrawableCompat? {
        if (toChecked == null)
            toChecked = AnimatedVectorDrawableCompat.create(context, srcToChecked)
        return toChecked
    }

    private fun getToUnCheckedDrawable(): AnimatedVectorDrawableCompat? {
        if (toUnchecked == null)
            toUnchecked = AnimatedVectorDrawableCompat.create(context, srcToUnchecked)
        return toUnchecked
    }

    private fun updateAnimate() {
        // Picks the transition that leads into the new state, so becoming checked plays
        // srcToChecked.
        val drawable: AnimatedVectorDrawableCompat? = if (_isChecked) {
            getToCheckedDrawable()
        } else getToUnCheckedDrawable()
        setImageDrawable(drawable)
        drawable!!.start()
    }
}
