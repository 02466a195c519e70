/*
 * Starts the main activity and checks its first screen: the seven action buttons visible, a
 * settings item in the options menu, and the privacy dialog, which must stop appearing once
 * accepted. The first test also prints the visible texts of the screen, the menu and the dialog by
 * walking each view tree recursively.
 */
package com.lordevio.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.ui.App
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsMainScreenWithActionsMenuAndPrivacy() {
        val activity = launchMain()
        listOf(R.id.slow, R.id.fast, R.id.reverse, R.id.merge, R.id.stop, R.id.slowFast, R.id.collageLayout).forEach {
            assertEquals(View.VISIBLE, activity.findViewById<View>(it).visibility)
        }
        assertNotNull(shadowOf(activity).optionsMenu.findItem(R.id.action_settings))
        // The dialog is looked up under its class's simple name, so it must be shown with that
        // tag.
        val privacy = activity.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.simpleName)
        assertTrue(privacy is PrivacyDialog)
        printScreen(activity, privacy as DialogFragment)
    }

    @Test
    fun privacyIsNotShownOnceAccepted() {
        val activity = launchMain()
        val privacy = activity.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.simpleName) as DialogFragment
        privacy.dialog!!.findViewById<View>(R.id.accept).performClick()
        idle()
        // Once accepted, the stored "privacy_policy_accepted" flag answers false, and it is that
        // stored state that keeps the next launch free of the dialog.
        assertFalse(App.uiPreferences().isShow("privacy_policy_accepted"))
        val again = launchMain()
        // A second activity reads the same preferences, so no dialog fragment is found under the
        // tag.
        assertEquals(null, again.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.simpleName))
    }

    /** What the first screen shows, for the README's start command. */
    private fun printScreen(activity: MainActivity, dialog: DialogFragment) {
        println("== ${activity.title}")
        printTexts(activity.window.decorView)
        val menu = shadowOf(activity).optionsMenu
        // Menu items print by title in menu order.
        for (i in 0 until menu.size()) println("[menu] ${menu.getItem(i).title}")
        println("== dialog")
        printTexts(dialog.dialog!!.window!!.decorView)
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE, GONE or INVISIBLE alike, is skipped with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Blank texts are left out; each printed line carries the view's id name in brackets.
        if (view is TextView && view.text.isNotBlank()) println("[${idName(view)}] ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    /**
     * Views without an id are labelled "text"; others give the bare entry name, e.g. "accept" for
     * R.id.accept.
     */
    private fun idName(view: View) = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "text"
}
