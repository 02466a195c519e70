/*
 * Reports the time of whichever IntervalView the picker settles on, by registering itself as the
 * base class's picker listener.
 */
package com.lordevio.ui.stopmo.manager

import android.content.Context
import android.view.View
import com.lordevio.ui.stopmo.widget.IntervalView

class IntervalLayoutManager(
    context: Context,
    orientation: Int = HORIZONTAL,
    reverseLayout: Boolean = false
) : PickerLayoutManager(context, orientation, reverseLayout), PickerLayoutManager.OnPickerListener {

    var onIntervalListener: ((Long) -> Unit)? = null

    init {
        pickerListener = this
    }

    override fun selectedView(view: View) {
        // The cast throws if any child is not an IntervalView.
        onIntervalListener?.invoke((view as IntervalView).time)
    }
}
