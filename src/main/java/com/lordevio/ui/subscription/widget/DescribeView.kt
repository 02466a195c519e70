/*
 * Fills a feature description layout with two captions taken from plural resources. For frames and
 * for filters, a count one less than the enum's number of entries picks and formats a quantity
 * string. That string is split on spaces: its first word goes to the main label and its last word
 * to the sub label.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import kotlinx.android.synthetic.main.v2_layout_pro_description.view.*

class DescribeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

init {
    View.inflate(context, stop.motion.app.R.layout.v2_layout_pro_description, this)
    initPlurals()
}

private fun initPlurals() {
    resources.getQuantityString(
        stop.motion.app.R.plurals.number_of_frames,
        Frame.values().size - 1,
        Frame.values().size - 1
    )
        .split(" ")
        .apply {
            // For a string like "9 frames", the number goes to the main label and the noun to the
            // sub label. A one-word string puts the same word in both.
            feature1Main?.text = this[0]
            feature1Sub?.text = this[size - 1]
        }
    resources.getQuantityString(
        stop.motion.app.R.plurals.number_of_filters,
        Filter.values().size - 1,
        Filter.values().size - 1
    )
        .split(" ")
        .apply {
            feature2Main?.text = this[0]
            feature2Sub?.text = this[size - 1]
        }
}
}
