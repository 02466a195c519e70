/*
 * A collapsible section that lists fonts in a three-column grid and opens a font's license link in
 * a browser when that font is picked. The init block inflates the layout and makes the header
 * button flip expanded, which shows or hides the list and turns the arrow. showFonts must be
 * called to install the grid and adapter, and the adapter's click callback leads to openLicense.
 */
package com.lordevio.v3.store.fonts

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.core.items.Font

import adapters.FontLicenseAdapter

import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show

import stop.motion.app.R

class FontLicenseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Starts false, so the first tap takes the show branch and turns the arrow to 180 degrees, and
     * the next tap hides the list and turns it back to 0.
     */
    var expanded = false

    init {
        View.inflate(context, R.layout.font_license, this)
        // Toggles the font list and turns the arrow accordingly
        findViewById<LinearLayout>(R.id.license_button).setOnClickListener {
            if (expanded) {
                findViewById<RecyclerView>(R.id.fonts_rv).hide()
                findViewById<ImageView>(R.id.license_button__arr).setRotation(0f)
            } else {
                findViewById<RecyclerView>(R.id.fonts_rv).show()
                findViewById<ImageView>(R.id.license_button__arr).setRotation(180f)
            }
            expanded = !expanded
        }
    }

    /**
     * Each call builds a new layout manager and a new adapter, so calling it again replaces the
     * shown fonts instead of adding to them.
     */
    fun showFonts(fonts: List<Font>) {
        findViewById<RecyclerView>(R.id.fonts_rv).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.fonts_rv).adapter = FontLicenseAdapter { openLicense(it) }.apply { setItems(fonts) }
    }

    private fun openLicense(font: Font) {
        // Passing this package name in Browser.EXTRA_APPLICATION_ID lets the browser reuse one tab
        // for links opened from this app.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(font.license_url))
        browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
        ContextCompat.startActivity(context, browserIntent, null)
    }
}
