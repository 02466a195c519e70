/*
 * Base for the app's full-screen dialogs: onCreate applies a no-title DialogTheme style,
 * onCreateDialog removes the window title and reports the opening to Tracker, and onStart
 * stretches the window to fill the screen.
 */
package com.lordevio.ui.dialog

import android.os.Bundle
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import com.lordevio.ui.base.analytics.Tracker
import stop.motion.app.R

open class BaseDialog : AppCompatDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Only a newly created dialog is reported, so one rebuilt from saved state after rotation
        // is not counted again.
        if (savedInstanceState == null) {
            Tracker.open(this)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window is sized after super.onStart, so the full-screen size is applied every time
        // the dialog starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
