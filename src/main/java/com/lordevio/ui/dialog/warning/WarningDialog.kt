/*
 * Shows a warning dialog from a fragment and reports only a confirmation back to it. The showing
 * fragment becomes the target fragment, and callback() casts it to WarningCallback on every click.
 * A target that does not implement the interface is simply not notified.
 */
package com.lordevio.ui.dialog.warning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lordevio.ui.dialog.BaseDialog

import kotlinx.android.synthetic.main.v2_warning_dialog_fragment.view.*

import stop.motion.app.R

class WarningDialog : BaseDialog() {

    companion object {
        fun showWarning(target: Fragment): WarningDialog? {
            // Returns null without showing anything when the fragment has no activity.
            val activity = target.activity ?: return null
            val dialog = WarningDialog()
            dialog.setTargetFragment(target, 0)
            dialog.show(activity.supportFragmentManager, dialog::class.java.simpleName)
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.v2_warning_dialog_fragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.yes.setOnClickListener {
            callback()?.onWarningYes()
            dismiss()
        }
        // Declining and closing both just dismiss; neither notifies the target.
        view.no.setOnClickListener {
            dismiss()
        }
        view.close.setOnClickListener {
            dismiss()
        }
    }

    fun callback(): WarningCallback? {
        return targetFragment as? WarningCallback
    }

    interface WarningCallback {
        fun onWarningYes()
    }
}
