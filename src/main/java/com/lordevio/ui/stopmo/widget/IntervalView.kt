/*
 * Text item for the interval picker: setInterval stores the interval in milliseconds and picks its
 * label from that value.
 */
package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import stop.motion.app.R

class IntervalView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var time: Long = 0

    fun setInterval(interval: Long) {
        time = interval * 1000
        // Example: setInterval(1) gives time 1000, equal to MANUAL_MODE, so the manual label
        // shows; setInterval(2) gives 2000 and the auto label; setInterval(5) shows the plain
        // interval text.
        text = when (time) {
            MANUAL_MODE -> resources.getString(R.string.stop_manual)
            AUTO_MODE -> resources.getString(R.string.stop_auto, interval.toString())
            else -> resources.getString(R.string.interval, interval.toString())
        }
    }

    companion object {
        const val MANUAL_MODE: Long = 1000
        const val AUTO_MODE: Long = 2000
    }

}
