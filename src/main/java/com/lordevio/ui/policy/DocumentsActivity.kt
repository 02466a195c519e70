/*
 * Shows a document in a WebView. The URL comes from the "link" extra that launch sets, and falls
 * back to the bundled policy page. The action bar title depends on whether the link is that policy
 * path. The up button works like back.
 */
package com.lordevio.ui.policy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.lordevio.ui.base.BaseActivity
import stop.motion.app.R

class DocumentsActivity : BaseActivity() {

    @SuppressLint("RestrictedApi", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.v2_activity_privacy_policy)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val link = intent.getStringExtra("link") ?: "file:///android_asset/docs/policy.html"
        // Any other link gets the terms title; a missing extra loads the policy page with the
        // privacy title.
        val title: Int = if (link == "file:///android_asset/docs/policy.html") {
            R.string.privacy_policy_premium
        } else {
            R.string.terms_of_use_premium
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDefaultDisplayHomeAsUpEnabled(false)
            invalidateOptionsMenu()
            actionBar.setTitle(title)
        }

        // These settings are applied before loadUrl, so they are in effect for the first page
        // load.
        findViewById<WebView>(R.id.webview)?.settings?.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            setSupportZoom(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }

        val background: Int = ContextCompat.getColor(this, R.color.policy_background)

        findViewById<WebView>(R.id.webview)?.setBackgroundColor(background)
        findViewById<WebView>(R.id.webview).loadUrl(link)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the screen through the normal back handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * The doc string is used unchanged as the WebView URL.
         */
        fun launch(context: Context, doc: String) {
            val intent = Intent(context, DocumentsActivity::class.java)
            intent.putExtra("link", doc)
            context.startActivity(intent)
        }
    }
}
