/*
 * Launches the main screen, where the privacy dialog is shown under its class's simple name as
 * tag. It checks that a full back key press leaves the dialog open, and that its link opens
 * DocumentsActivity with the privacy-policy key while the dialog stays.
 */
package com.lordevio.ui.dialog.privacy

import android.text.Spanned
import android.text.style.URLSpan
import android.view.KeyEvent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.ui.common.widget.TextViewLinkHandler
import com.lordevio.ui.settings.DocumentsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
class PrivacyDialogTest {

    @Test
    fun linkOpensPolicyAndBackDoesNotCloseIt() {
        val main = launchMain()
        val privacy = main.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.simpleName) as DialogFragment
        val dialog = privacy.dialog!!
        // Both key down and key up are sent, as a real press would, before checking that the
        // dialog is still showing.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(dialog.isShowing)

        // Robolectric measures no text, so the tap is handed to the link handler by its link.
        val text = dialog.findViewById<TextView>(R.id.privacyLink)
        // single fails unless the text carries exactly one URL span.
        val link = (text.text as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java) }.single()
        (text.movementMethod as TextViewLinkHandler).onLinkClick(link.url)

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(DocumentsActivity::class.java.name, opened.component!!.className)
        // The link is passed as the KEY_LINK extra and must equal
        // DocumentsActivity.PRIVACY_POLICY.
        assertEquals(DocumentsActivity.PRIVACY_POLICY, opened.getStringExtra(DocumentsActivity.KEY_LINK))
        assertTrue(dialog.isShowing)
    }
}
