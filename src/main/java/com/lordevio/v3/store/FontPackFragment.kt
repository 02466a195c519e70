/*
 * Shows a font pack as a vertical list with dividers, under a toolbar whose search this fragment
 * listens to. Typing hides the pack header and the premium banner, shows an overlay and filters
 * the font adapter. Tapping the overlay or closing the search brings the header back and hides the
 * overlay. The premium banner is bound on view creation and again after each purchase.
 */
package com.lordevio.v3.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.goneAnimate
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.showAnimate
import com.lordevio.core.items.Font
import com.lordevio.core.items.FontPack
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.IsNested
import com.lordevio.ui.base.annotations.Layout as ScreenLayout
import com.lordevio.ui.base.extensions.dimen
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import com.lordevio.v3.store.fonts.FontAdapter
import com.lordevio.v3.store.widget.DividerDecoration
import stop.motion.app.R

/**
 * Набор шрифтов
 */
// The pack screens draw their own LazyToolbar, which is no action bar.
@IsNested
@ScreenLayout(layout = R.layout.pack_fonts_fragment)
class FontPackFragment : PackFragment<FontPack>(), LazyToolbar.SearchListener {

    private fun bindFontList(pack: FontPack) {
        view?.findViewById<RecyclerView>(R.id.fontList)?.layoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )

        val adapter = FontAdapter()
        adapter.setItems(pack.items)

        // The divider's color and dimensions are resolved from the application context rather than
        // from the fragment.
        val app = App.context()

        val divider = DividerDecoration(
            ContextCompat.getColor(app, R.color.white_alpha_10), 1f,
            dimen(app, R.dimen.normal),
            dimen(app, R.dimen.normal)
        )
        view?.findViewById<RecyclerView>(R.id.fontList)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.fontList)?.addItemDecoration(divider)
    }

    @SuppressLint("SetTextI18n")
    private fun bindPackContent() {
        val pack = this.pack
        view?.findViewById<LazyToolbar>(R.id.toolbar)?.setTitle(pack.title)
        bindFontList(pack)
    }

    private fun onSearchCloseClick(view: View) {
        // Reopens the toolbar's search and restores the header and overlay; `onSearchClosed` then
        // also hides the keyboard and animates the banner back.
        this@FontPackFragment.view?.findViewById<LazyToolbar>(R.id.toolbar)?.showSearch()
        this@FontPackFragment.view?.findViewById<View>(R.id.packHeader)?.show()
        this@FontPackFragment.view?.findViewById<View>(R.id.searchOverlay)?.gone()
        onSearchClosed()
    }

    private fun bindPremiumAction() {
        // Pro users get no premium banner, and its listener is removed.
        if (App.purchases().isPro()) {
            view?.findViewById<LinearLayout>(R.id.premium)?.setOnClickListener(null)
            view?.findViewById<View>(R.id.premium)?.gone()
        } else {
            view?.findViewById<LinearLayout>(R.id.premium)?.setOnClickListener { onPremiumClick(it) }
            view?.findViewById<View>(R.id.premium)?.show()
        }
    }

    private fun onPremiumClick(view: View) {
        // The subscription bundle carries its source and the pack's enum name.
        router?.openSubscription(Tracker.ProSource.MAIN_PACKS.bundle().apply { putString("pack", pack.name) })
    }

    /**
     * Looked up by the "pack" argument, which defaults to 0; an ordinal outside the enum throws.
     */
    val pack: FontPack
        get() = FontPack.values()[packIndex]

    override fun onPurchased(sku: String) {
        super.onPurchased(sku)
        // Only the banner is rebound; the font list is left as it is.
        bindPremiumAction()
    }

    fun onSearchClosed() {
        view?.findViewById<LazyToolbar>(R.id.toolbar)?.hideKeyboard()
        view?.findViewById<View>(R.id.packHeader)?.show()
        view?.findViewById<View>(R.id.searchOverlay)?.gone()
        // The `!!` throws if the fragment has no view.
        view?.findViewById<View>(R.id.premium)!!
            .showAnimate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPackContent()
        // Registering here routes the toolbar's search events into the callbacks below.
        this.view?.findViewById<LazyToolbar>(R.id.toolbar)?.searchListener = this
        this.view?.findViewById<ConstraintLayout>(R.id.searchOverlay)
            ?.setOnClickListener { onSearchCloseClick(it) }

        bindPremiumAction()
    }

    /**
     * Starting a search changes nothing; the UI only changes on the first text change.
     */
    override fun onSearchStart() {}

    override fun onSearchChanged(sequence: CharSequence?) {
        // Every text change hides the header, animates the banner out and shows the overlay.
        view?.findViewById<View>(R.id.packHeader)?.hide()
        view?.findViewById<View>(R.id.premium)!!
            .goneAnimate()
        view?.findViewById<View>(R.id.searchOverlay)?.show()

        // Null text leaves the adapter's current search as it is; empty text shows every font.
        sequence?.let {
            // The search runs only when the list's adapter is a `FontAdapter`, as `bindFontList`
            // installs.
            val adapter = view?.findViewById<RecyclerView>(R.id.fontList)?.adapter
            if (adapter is FontAdapter) {
                adapter.search(it)
            }
        }
    }
}
