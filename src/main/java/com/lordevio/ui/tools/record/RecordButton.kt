/*
 * Image button that shows one of four recording and playback states with a matching icon and
 * reports each state change to an optional listener. The stop icon is shared by the recording and
 * playing states.
 */
package com.lordevio.ui.tools.record

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import stop.motion.app.R

class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var stateListener: ((RecordState) -> Unit)? = null
        set(value) {
            field = value
            value?.invoke(state)
        }

    var state: RecordState = RecordState.RECORD_READY
        set(value) {
            // Every assignment notifies, even when the state is unchanged, and the listener runs
            // before the icon changes.
            field = value
            stateListener?.invoke(field)
            when (value) {
                RecordState.RECORD_READY -> setImageResource(R.drawable.ic_record_mic)
                RecordState.RECORDING -> setImageResource(R.drawable.ic_record_stop)
                RecordState.PLAY_READY -> setImageResource(R.drawable.ic_record_play)
                RecordState.PLAYING -> setImageResource(R.drawable.ic_record_stop)
            }
        }

}
