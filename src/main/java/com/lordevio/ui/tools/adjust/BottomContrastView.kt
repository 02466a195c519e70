/*
 * Bottom sheet card that holds three ContrastView sliders and feeds their positions into a
 * ColorAdjustFilter as brightness, contrast and saturation. setAdjustFilter first copies the
 * sliders' current positions into the filter, then sets seek listeners so later drags keep writing
 * to that same filter.
 */
package com.lordevio.ui.tools.adjust

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.lordevio.core.filter.filters.ColorAdjustFilter
import com.lordevio.ui.tools.widget.bottom.BottomSheetCardView
import editor.video.motion.fast.slow.R

class BottomContrastView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : BottomSheetCardView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, stop.motion.app.R.layout.layout_bottom_contrast, this)
        findViewById<TextView>(R.id.done).setOnClickListener { collapse() }
    }

    /**
     * Copying the values before adding listeners makes the filter match the sliders, even if the
     * user never drags one.
     */
    fun setAdjustFilter(filter: ColorAdjustFilter) {
        filter.run {
            brightness = (findViewById<ContrastView>(R.id.brightness).value.toBrightness())
            contrast = (findViewById<ContrastView>(R.id.contrast).value.toContrast())
            saturation = (findViewById<ContrastView>(R.id.saturation).value.toSaturation())
        }

        findViewById<ContrastView>(R.id.brightness).setOnSeekListener { filter.brightness = it.toBrightness() }
        findViewById<ContrastView>(R.id.contrast).setOnSeekListener { filter.contrast = it.toContrast() }
        findViewById<ContrastView>(R.id.saturation).setOnSeekListener { filter.saturation = it.toSaturation() }
    }

    /**
     * Maps 0..1 to -1..1: 0 gives -1, 0.5 gives 0 and 1 gives 1.
     */
    private fun Float.toBrightness(): Float {
        return (this - 0.5f) * 2
    }

    /**
     * Maps 0..1 to 0..2, so the slider midpoint 0.5 gives 1. Saturation below uses the same
     * mapping.
     */
    private fun Float.toContrast(): Float {
        return (2f * this)
    }

    private fun Float.toSaturation(): Float {
        return (2f * this)
    }
}
