// Stand-in for the SegmentedButton library (com.addisonelliott:segmentedbutton), which no registry
// here serves: a plain row of SegmentedButton children, one of them selected. Only what the app
// calls is here.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class SegmentedButtonGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun interface OnPositionChangedListener {
        fun onPositionChanged(position: Int)
    }

    private var listener: OnPositionChangedListener? = null

    /** The selected button's index. */
    var position: Int = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        child.setOnClickListener { setPosition(indexOfChild(it), true) }
        updateButtons()
    }

    fun setOnPositionChangedListener(listener: OnPositionChangedListener?) {
        this.listener = listener
    }

    /** Selects the button at [position] and tells the listener when it changed; [animated] is ignored. */
    fun setPosition(position: Int, animated: Boolean) {
        if (position < 0 || position >= childCount || position == this.position) return
        this.position = position
        updateButtons()
        listener?.onPositionChanged(position)
    }

    private fun updateButtons() {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
