/*
 * Hosts the inflated record layout and turns presses on itself into control of the repeating
 * recordAuto button. When recordAuto is hidden, a press only reports onRecordFinish through its
 * listener. Otherwise each press toggles auto mode: switching it on hides recordSingle, shows the
 * stop view and starts the loop. The next press reverses all three steps and reports a cancel.
 */
package com.lordevio.ui.stopmo.widget.record

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.isVisible
import com.lordevio.core.extensions.show

import kotlinx.android.synthetic.main.v2_widget_record.view.*

import stop.motion.app.R

class WrapperRecordButton
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.v2_widget_record, this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true here keeps the whole gesture with this layout, though only ACTION_DOWN
        // reports anything.
        if (!recordAuto.isVisible) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                recordAuto.recordListener?.onRecordFinish()
            }
            return true
        }

        if (event.action == MotionEvent.ACTION_DOWN) {

            // The isStarted flag on recordAuto is the only record of the mode, so each branch
            // updates it next to its start or stop call.
            if (!recordAuto.isStarted) {
                recordSingle.gone()
                recordAuto.recordListener?.onRecordStart()
                recordAuto.isStarted = true
                recordAuto.start()
                stop.show()
            } else {
                stop.gone()
                recordAuto.isStarted = false
                recordAuto.stop()
                recordAuto.recordListener?.onRecordCancel()
                recordSingle.show()
            }
            return true
        }
        // In visible mode, events other than ACTION_DOWN are left unhandled.
        return false
    }
}
