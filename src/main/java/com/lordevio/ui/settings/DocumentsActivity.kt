/*
 * Displays a bundled HTML document in a WebView under a toolbar with an up arrow. Callers launch
 * it through start, which stores the asset URL under KEY_LINK. onCreate reads the URL back,
 * falling back to the privacy policy when it is missing, picks the toolbar title from it,
 * configures the WebView and loads the URL.
 */
package com.lordevio.ui.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebSettings

import androidx.core.content.ContextCompat

import com.lordevio.ui.base.BaseActivity

import kotlinx.android.synthetic.main.v2_activity_privacy_policy.*

import stop.motion.app.R

class DocumentsActivity : BaseActivity() {

    @SuppressLint("RestrictedApi", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.v2_activity_privacy_policy)
        setSupportActionBar(toolbar)
        val link: String = intent.getStringExtra(KEY_LINK) ?: PRIVACY_POLICY
        // Matching is by exact string equality, so only PRIVACY_POLICY gets the privacy title.
        // TERM_OF_USE and any other string get the terms title.
        val title = when (link) {
            PRIVACY_POLICY -> R.string.privacy_policy_premium
            else -> R.string.terms_of_use_premium
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDefaultDisplayHomeAsUpEnabled(false)
            invalidateOptionsMenu()
            setTitle(title)
        }

        // DOM storage and JavaScript are enabled before loadUrl so they apply to the page.
        // NARROW_COLUMNS reflows text to the screen width.
        webview?.settings?.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }
        webview?.setBackgroundColor(ContextCompat.getColor(this, R.color.policy_background))
        webview.loadUrl(link)
    }

    /**
     * An empty menu leaves the toolbar without action items, and returning true still lets the
     * menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_empty, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow reports android.R.id.home, and handling it as back closes this
        // screen.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object {
        const val KEY_LINK = "link"
        const val PRIVACY_POLICY = "file:///android_asset/docs/policy.html"
        const val TERM_OF_USE = "file:///android_asset/docs/tou.html"

        /**
         * doc is expected to be one of the asset URLs above and is passed on unchanged.
         */
        fun start(context: Context, doc: String) {
            context.startActivity(Intent(context, DocumentsActivity::class.java).apply { putExtra(KEY_LINK, doc) })
        }
    }
}
