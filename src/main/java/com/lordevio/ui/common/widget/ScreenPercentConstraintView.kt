package com.lordevio.ui.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import stop.motion.app.R

/**
 * Use this implementation of [ConstraintLayout] if you want to create a constraint layout inflated from resource and size of this layout depends on screen size
 */
open class ScreenPercentConstraintView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    // percents of screen sides representation that view can be occupied. For example view that takes half of screen width will contain 0.5f percent value
    private var widthPercent: Float = -1f
    /**
     * -1f means "not set"; that axis then keeps the parent's measure spec.
     */
    private var heightPercent: Float = -1f

    // screen size
    private val screenWidth: Int = context.resources.displayMetrics.widthPixels
    /**
     * Captured once at construction, so later screen size changes are not picked up.
     */
    private val screenHeight: Int = context.resources.displayMetrics.heightPixels

    // desired width in pixels. If set then view width will be changed if it exceed the value
    private var maxWidth: Int = Int.MAX_VALUE
    private var maxHeight: Int = Int.MAX_VALUE

    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    /**
     * here we also set layout size
     */
    @SuppressLint("Recycle")
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        // Without attributes no percent is set, so the view measures like a plain
        // ConstraintLayout.
        attrs ?: return
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ScreenPercentConstraintView, defStyleAttr, defStyleRes)
        try {
            widthPercent = attributes.getFloat(R.styleable.ScreenPercentConstraintView_widthPercent, widthPercent)
            heightPercent = attributes.getFloat(R.styleable.ScreenPercentConstraintView_heightPercent, heightPercent)
            maxWidth = attributes.getDimensionPixelOffset(R.styleable.ScreenPercentConstraintView_percentMaxWidth, maxWidth)
            maxHeight = attributes.getDimensionPixelOffset(R.styleable.ScreenPercentConstraintView_percentMaxHeight, maxHeight)
        } finally {
            // Recycled in finally so the array is released even if a getter throws.
            attributes.recycle()
        }

    }


    /**
     * A set percent forces an EXACTLY size on that axis and ignores the parent's spec; e.g. 1080px
     * width * 0.5 = 540, capped to 400 if maxWidth is 400.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w =
        if (widthPercent != -1f) {
            // toInt truncates, so 1081 * 0.5 gives 540.
            View.MeasureSpec.makeMeasureSpec(minOf((screenWidth * widthPercent).toInt(), maxWidth), View.MeasureSpec.EXACTLY)
        } else widthMeasureSpec
        val h =
        if (heightPercent != -1f) {
            View.MeasureSpec.makeMeasureSpec(minOf((screenHeight * heightPercent).toInt(), maxHeight), View.MeasureSpec.EXACTLY)
        } else heightMeasureSpec
        super.onMeasure(w, h)
    }

}
