package com.lordevio.v3.store

import adapters.BaseAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import annotations.Screen
import annotations.ScreenLayout
import colors.ColorResolver
import com.lordevio.core.items.Font
import com.lordevio.core.items.FontPack
import com.lordevio.ui.App
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import decorations.DividerDecoration
import dimens.DimensionUtils
import extensions.fadeIn
import extensions.fadeOut
import extensions.gone
import extensions.hide
import extensions.hideKeyboard
import extensions.show
import extensions.visible
import fonts.FontAdapter
import ids.ViewIds
import stop.motion.app.R
import tracking.SurveyType

/**
 * Набор шрифтов
 */
@Screen
@ScreenLayout(layout = R.layout.pack_fonts_fragment)
class FontPackFragment : PackFragment<FontPack>(), LazyToolbar.SearchListener {

    private fun bindFontList(pack: FontPack) {
        view?.findViewById<RecyclerView>(ViewIds.fontList)?.layoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )

        // The list is bound once with all of the pack's fonts; searching later narrows it through
        // FontAdapter.search.
        val adapter: BaseAdapter<Font, FontAdapter.ViewHolder> = FontAdapter()
        adapter.setItems(pack.items)

        val app = App.context()

        // The divider colour and insets are resolved from the application context, not the
        // fragment's.
        val spacing = DividerDecoration(
            ColorResolver.getColor(app, R.color.white_alpha_10), 1f,
            DimensionUtils.dimension(app, R.dimen.normal),
            DimensionUtils.dimension(app, R.dimen.normal)
        )
        view?.findViewById<RecyclerView>(ViewIds.fontList)?.adapter = adapter
        view?.findViewById<RecyclerView>(ViewIds.fontList)?.addItemDecoration(spacing)
    }

    @SuppressLint("SetTextI18n")
    private fun bindPackContent() {
        val pack = this.pack
        view?.findViewById<LazyToolbar>(ViewIds.toolbar)?.setTitle(pack.title)
        bindFontList(pack)
    }

    /**
     * Tapping the overlay closes the toolbar search and brings the pack header back.
     */
    private fun onSearchCloseClick(view: View) {
        this@FontPackFragment.view?.findViewById<LazyToolbar>(ViewIds.toolbar)?.closeSearch()
        this@FontPackFragment.view?.findViewById<View>(ViewIds.packHeader).show()
        this@FontPackFragment.view?.findViewById<View>(ViewIds.searchOverlay).gone()
    }

    /**
     * The listener is cleared along with hiding, so premium users cannot open the subscription
     * screen from this row.
     */
    private fun bindPremiumAction() {
        if (App.billing().isPremium()) {
            view?.findViewById<LinearLayout>(ViewIds.premium)?.setOnClickListener(null)
            view?.findViewById<View>(ViewIds.premium).gone()
        } else {
            view?.findViewById<LinearLayout>(ViewIds.premium)?.setOnClickListener { onPremiumClick(it) }
            view?.findViewById<View>(ViewIds.premium).visible()
        }
    }

    private fun onPremiumClick(view: View) {
        router?.openSubscription(SurveyType.StorePack.trackerData(pack.name))
    }

    /**
     * packIndex is the FontPack ordinal written by PackActivity.launch; an index outside values()
     * throws.
     */
    val pack: FontPack
        get() = FontPack.values()[packIndex]

    override fun onPurchasesUpdated() {
        super.onPurchasesUpdated()
        bindPremiumAction()
    }

    /**
     * Undoes what onSearchChanged shows. The !! throws if this runs without a view.
     */
    override fun onSearchClosed() {
        hideKeyboard()
        view?.findViewById<View>(ViewIds.packHeader).show()
        view?.findViewById<View>(ViewIds.searchOverlay).gone()
        view?.findViewById<View>(ViewIds.premium)!!
            .fadeIn()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPackContent()
        this.view?.findViewById<LazyToolbar>(ViewIds.toolbar)?.setSearchListener(this)
        this.view?.findViewById<ConstraintLayout>(ViewIds.searchOverlay)
            ?.setOnClickListener { onSearchCloseClick(it) }

        bindPremiumAction()
    }

    /**
     * Every change hides the header, fades out the premium row and shows the overlay, even for
     * empty text.
     */
    override fun onSearchChanged(sequence: CharSequence?) {
        view?.findViewById<View>(ViewIds.packHeader).hide()
        view?.findViewById<View>(ViewIds.premium)!!
            .fadeOut()
        view?.findViewById<View>(ViewIds.searchOverlay).visible()

        // Null or empty text leaves the adapter's current search as it is.
        sequence?.let {
            if (it.length > 0) {
                val adapter = view?.findViewById<RecyclerView>(ViewIds.fontList)?.adapter
                // The search runs only when the list holds the FontAdapter set in bindFontList.
                if (adapter is FontAdapter) {
                    adapter.search(it)
                }
            }
        }
    }
}
