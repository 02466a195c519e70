/*
 * Shows a dialog with two tutorial strings joined by a newline and a plain OK button. The show
 * helper builds its preference key from the action's name, so each action has its own key. It
 * returns early unless the preferences report that key as still to show, and it calls end on the
 * key before the dialog appears.
 */
package com.lordevio.ui.dialog.tutorial

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.router.Action
import stop.motion.app.R

/**
 * Explains the speed screen the first time it opens for a kind of project.
 */
class SpeedTutorialDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.tutorial_edit_speed) + "\n" + getString(R.string.tutorial_full_video))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val KEY_PREFIX = "tutorial_speed_"

        fun show(activity: BaseActivity, type: Action) {
            val key = KEY_PREFIX + type.name
            if (!App.uiPreferences().isShow(key)) return
            App.uiPreferences().end(key)
            SpeedTutorialDialog().show(activity.supportFragmentManager, SpeedTutorialDialog::class.java.simpleName)
        }
    }
}
