package com.lordevio.v3.store

import adapters.CategoryAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import animation.TransitionHelper
import billing.ProductId
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.PackItem
import com.lordevio.core.items.SpecialPack
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.v3.store.widget.StoreProBannerView
import com.lordevio.v3.store.widget.StoreWatermarkBannerView
import com.lordevio.v3.store.widget.TabsCategoryView
import common.Dev
import screens.ScreenLayout
import stop.motion.app.R
import survey.SurveyType
import utils.ImageUtils
import utils.withSchedulers
import views.ViewIds

@ScreenLayout(R.layout.store_fragment)
class StoreFragment : MainBaseFragment() {

    override val screenName = "store"

    /**
     * Builds the filter tab's list fresh on each call, so it follows the current remote config
     * flag.
     */
    private fun filterPacks(): List<PackItem<*>> {
        return FilterPack.values().toMutableList<PackItem<*>>().apply {
            if (App.remoteConfig().isSpecialPackEnabled())
                // Inserts at index 1, right after the first filter pack: with A, B, C the list
                // becomes A, SpecialPack, B, C. This needs at least one FilterPack value.
                add(1, SpecialPack)
        }.toList()
    }

    private fun setupViewPager() {
        val fontCategory = FontPack.values().toList()
        val context = requireContext()
        // Page order is filters first, then fonts, and tab positions follow this order.
        val packs = listOf(filterPacks(), fontCategory)
        val adapter = CategoryAdapter(context, packs).apply {
            setOnPackClickListener { item ->
                // The special pack opens an external link instead of the pack screen
                if (item == SpecialPack) {
                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://trk.mail.ru/c/u0b5l8")
                    })
                } else {
                    Tracker.trackPackClick(item.title)
                    PackActivity.start(requireActivity(), item)
                }
            }
        }
        requireView().findViewById<ViewPager2>(ViewIds.pager).adapter = adapter
        requireView().findViewById<TabsCategoryView>(ViewIds.tabs)
            .bindViewPager(requireView().findViewById(ViewIds.pager))
        requireView().findViewById<TabsCategoryView>(ViewIds.tabs).setOnPageChangeListener(PageSelectionTracker())
        // Each config emission rebuilds the filter list, so the special pack can appear or
        // disappear on the open screen. The update is posted to the pager so it runs on the UI
        // thread.
        App.remoteConfig().subject.withSchedulers()
            .subscribe({
                Dev.e("Update from config")
                requireView().findViewById<ViewPager2>(ViewIds.pager).post {
                    adapter.setUpdateFilters(filterPacks())
                }
            }, {
                it.printStackTrace()
            })
            .autoDispose()
    }

    override fun onViewCreated(savedState: Bundle?) {
        super.onViewCreated(savedState)
        setupViewPager()
        TransitionHelper.enableTransitions(requireView().findViewById<ViewGroup>(ViewIds.constraint))
        updateBanners()
    }

    /**
     * The watermark banner shows when hasWatermark() is true and the pro banner when the user is
     * not pro. The shared container hides only when both banners are hidden. A hidden banner also
     * loses its click handler.
     */
    private fun updateBanners() {
        val premiumActive = App.billing().hasWatermark()
        val showProBanner = !App.billing().isPro()
        if (premiumActive) {
            ImageUtils.show(requireView().findViewById(ViewIds.watermarkBanner))
            requireView().findViewById<StoreWatermarkBannerView>(ViewIds.watermarkBanner).callback = {
                purchase(ProductId.removeWatermark())
            }
        } else {
            requireView().findViewById<StoreWatermarkBannerView>(ViewIds.watermarkBanner).callback = null
            ImageUtils.hide(requireView().findViewById(ViewIds.watermarkBanner))
        }
        if (showProBanner) {
            ImageUtils.show(requireView().findViewById(ViewIds.proBanner))
            requireView().findViewById<StoreProBannerView>(ViewIds.proBanner).setOnClickListener {
                navigator()?.openPro(SurveyType.StoreBanner.key)
            }
        } else {
            ImageUtils.hide(requireView().findViewById(ViewIds.proBanner))
            requireView().findViewById<StoreProBannerView>(ViewIds.proBanner).setOnClickListener(null)
        }
        if (premiumActive || showProBanner) {
            ImageUtils.show(requireView().findViewById(ViewIds.banners))
        } else {
            ImageUtils.hide(requireView().findViewById(ViewIds.banners))
        }
    }

    override fun onResume() {
        super.onResume()
        // Billing state can change while the screen is away, for example after a purchase, so the
        // banners are re-evaluated on every resume.
        updateBanners()
    }

    /**
     * Tracks a tab only when the position changes. Because it starts at 0, the initial first tab
     * is never tracked.
     */
    class PageSelectionTracker : ViewPager.OnPageChangeListener {

        private var selectedPage = 0

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            if (selectedPage != position) {
                Tracker.trackStoreTab(position)
                selectedPage = position
            }
        }
    }
}
