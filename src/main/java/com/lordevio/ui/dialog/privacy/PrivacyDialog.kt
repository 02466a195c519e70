/*
 * Shows a privacy policy notice that the user can leave only by pressing accept. show opens it
 * only while App.uiPreferences().isShow returns true for PRIVACY_POLICY_ACCEPTED. Pressing accept
 * calls Tracker.privacyAccepted, dismisses the dialog, and passes the same key to end. initPrivacy
 * turns the policy link wording inside the notice into a clickable link that opens
 * DocumentsActivity.
 */
package com.lordevio.ui.dialog.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lordevio.core.extensions.toHtml
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.common.widget.TextViewLinkHandler
import com.lordevio.ui.dialog.BaseDialog
import com.lordevio.ui.settings.DocumentsActivity
import stop.motion.app.R

class PrivacyDialog : BaseDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.v2_layout_popup_privacy, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touches outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnCancelListener { }
        // consume every key so the dialog cannot be dismissed with back
        dialog?.setOnKeyListener { _, _, _ -> true }
        initPrivacy()
    }

    private fun initPrivacy() {
        val href = getString(R.string.privacy_policy_link)
        val link = "<a href=\"#\">$href</a>"
        // Every occurrence of the link wording is wrapped in an anchor with a placeholder href, so
        // "Read X" with link wording "X" becomes "Read <a href="#">X</a>". If the popup text does
        // not contain that wording, no link appears.
        val text = getString(R.string.privacy_policy_popup_text).replace(href, link)
        requireView().findViewById<TextView>(editor.video.motion.fast.slow.R.id.privacyLink).apply {
            setText(text.toHtml())
            // The anchor's href is ignored, so any link click opens the privacy policy document.
            movementMethod = object : TextViewLinkHandler() {
                override fun onLinkClick(url: String) {
                    activity?.let { DocumentsActivity.start(it, DocumentsActivity.PRIVACY_POLICY) }
                }
            }
        }
        requireView().findViewById<TextView>(editor.video.motion.fast.slow.R.id.accept).setOnClickListener {
            Tracker.privacyAccepted()
            // This guard skips dismiss when the fragment is not resumed or attached, but end below
            // still runs either way.
            if (isResumed && isAdded) dismiss()

            App.uiPreferences().end(PRIVACY_POLICY_ACCEPTED)
        }
    }

    /** A screen that runs onPrivacyAccept once the policy has been accepted. */
    interface Callback {
        var onPrivacyAccept: (() -> Unit)?
    }

    companion object {

        private const val PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted"

        fun show(activity: AppCompatActivity) {
            if (App.uiPreferences().isShow(PRIVACY_POLICY_ACCEPTED)) {
                PrivacyDialog().show(activity.supportFragmentManager, PrivacyDialog::class.java.simpleName)
            }
        }
    }
}
