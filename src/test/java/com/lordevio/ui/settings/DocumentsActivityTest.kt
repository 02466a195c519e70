/*
 * Opens the documents activity with and without a link extra and checks the title and the asset
 * page each one loads, and that the Up item finishes the activity. The shows helper also reads the
 * asset itself to make sure its heading matches that title.
 */
package com.lordevio.ui.settings

import android.content.Intent
import android.view.MenuItem
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
class DocumentsActivityTest {

    /** The intent DocumentsActivity.start gives, as the settings, privacy dialog and subscription screens call it. */
    private fun open(doc: String?): DocumentsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentsActivity::class.java)
        // A null doc puts no extra at all, which is how the second case ends up on the privacy
        // policy.
        doc?.let { intent.putExtra(DocumentsActivity.KEY_LINK, it) }
        return Robolectric.buildActivity(DocumentsActivity::class.java, intent).setup().get()
    }

    private fun DocumentsActivity.shows(title: Int, asset: String) {
        assertEquals(getString(title), supportActionBar!!.title)
        // The WebView shadow records the last URL asked for.
        assertEquals("file:///android_asset/$asset", shadowOf(findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // The file must hold an h1 equal to the localised title, which ties the asset and the
        // string resource together.
        assertTrue(assets.open(asset).bufferedReader().readText().contains("<h1>${getString(title)}</h1>"))
    }

    @Test
    fun showsTermsOrPolicyFromAssetsAndUpGoesBack() {
        open(DocumentsActivity.TERM_OF_USE).shows(R.string.terms_of_use_premium, "docs/tou.html")
        val policy = open(null)
        policy.shows(R.string.privacy_policy_premium, "docs/policy.html")
        // android.R.id.home is the Up button's item id.
        policy.onOptionsItemSelected(RoboMenuItem(android.R.id.home) as MenuItem)
        assertTrue(policy.isFinishing)
    }
}
