/*
 * Builds the store screen: a ViewPager2 of two pack categories, filters first and fonts second,
 * bound to a tab strip, above a banner area whose watermark and pro cards are shown or hidden
 * according to purchase state. A pack click either opens the pack screen or, for the special pack,
 * starts an ACTION_VIEW intent. Each emission of the remote config subject rebuilds the filter
 * list, so the special pack can appear or disappear without recreating the view. Banners are
 * recomputed in onViewCreated and again on every onResume, so a purchase made on another screen
 * shows up when the user returns.
 */
package com.lordevio.v3.store

import android.animation.LayoutTransition
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.PackItem
import com.lordevio.core.items.SpecialPack
import com.lordevio.core.extensions.withSchedulers
import com.lordevio.core.utils.Dev
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Layout as ScreenLayout
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.store.PackActivity
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.v3.store.adapters.CategoryAdapter
import com.lordevio.v3.store.widget.StoreProBannerView
import com.lordevio.v3.store.widget.StoreWatermarkBannerView
import com.lordevio.v3.store.widget.TabsCategoryView
import io.reactivex.disposables.Disposable
import stop.motion.app.R

@ScreenLayout(R.layout.store_fragment)
class StoreFragment : MainBaseFragment() {

    override val nameScreen = "store"

    /**
     * Returns every FilterPack value, with SpecialPack inserted at index 1 when remote config
     * enables it; for example filters A, B, C become A, SpecialPack, B, C. Inserting at index 1
     * requires at least one FilterPack value.
     */
    private fun filterPacks(): List<PackItem<*>> {
        return FilterPack.values().toMutableList<PackItem<*>>().apply {
            if (App.remoteConfig().isSpecialPackEnabled())
                add(1, SpecialPack)
        }.toList()
    }

    private fun setupViewPager() {
        val fontCategory = FontPack.values().toList()
        val context = requireContext()
        // The filter list goes to the adapter first and the font list second.
        val packs = listOf(filterPacks(), fontCategory)
        val adapter = CategoryAdapter(context, packs).apply {
            setOnPackClickListener { item ->
                // The special pack opens an external link instead of the pack screen
                if (item == SpecialPack) {
                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://trk.mail.ru/c/u0b5l8")
                    })
                } else {
                    // Only regular packs are tracked, by title, before the pack screen is
                    // launched.
                    Tracker.trackPackClick(item.title)
                    PackActivity.launch(requireActivity(), item)
                }
            }
        }
        requireView().findViewById<ViewPager2>(R.id.pager).adapter = adapter
        requireView().findViewById<TabsCategoryView>(R.id.tabs)
            .bindViewPager(requireView().findViewById(R.id.pager))
        requireView().findViewById<TabsCategoryView>(R.id.tabs).setOnPageChangeListener(PageSelectionTracker())
        // Each config emission builds a fresh filter list, and posting the update to the pager
        // runs it on the pager's message queue. The subscription is handed to autoDispose.
        App.remoteConfig().subject.withSchedulers()
            .subscribe({
                Dev.e("Update from config")
                requireView().findViewById<ViewPager2>(R.id.pager).post {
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
        // CHANGING transitions animate the container when showing or hiding a banner changes the
        // size of its children.
        requireView().findViewById<ViewGroup>(R.id.constraint).layoutTransition =
            LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
        updateBanners()
    }

    private fun updateBanners() {
        // The watermark banner is shown when hasWatermark() is true, and the pro banner when
        // isPro() is false. The shared container stays visible if either banner is shown. Each
        // hidden banner has its click handler cleared.
        val premiumActive = App.purchases().hasWatermark()
        val showProBanner = !App.purchases().isPro()
        if (premiumActive) {
            ImageUtils.show(requireView().findViewById(R.id.watermarkBanner))
            requireView().findViewById<StoreWatermarkBannerView>(R.id.watermarkBanner).callback = {
                purchase(InApps.WATERMARK)
            }
        } else {
            requireView().findViewById<StoreWatermarkBannerView>(R.id.watermarkBanner).callback = null
            ImageUtils.hide(requireView().findViewById(R.id.watermarkBanner))
        }
        if (showProBanner) {
            ImageUtils.show(requireView().findViewById(R.id.proBanner))
            requireView().findViewById<StoreProBannerView>(R.id.proBanner).setOnClickListener {
                (activity as? BaseActivity)?.let { SubscriptionActivity.open(it, Tracker.ProSource.MAIN_PRO_CARD.bundle()) }
            }
        } else {
            ImageUtils.hide(requireView().findViewById(R.id.proBanner))
            requireView().findViewById<StoreProBannerView>(R.id.proBanner).setOnClickListener(null)
        }
        if (premiumActive || showProBanner) {
            ImageUtils.show(requireView().findViewById(R.id.banners))
        } else {
            ImageUtils.hide(requireView().findViewById(R.id.banners))
        }
    }

    /**
     * Passes the subscription to the inherited subscribe overload that takes a Disposable, so its
     * lifetime is whatever that method gives it.
     */
    private fun Disposable.autoDispose() = subscribe(this)

    override fun onResume() {
        super.onResume()
        updateBanners()
    }

    class PageSelectionTracker : ViewPager.OnPageChangeListener {

        /**
         * Starts at 0, so a first selection of page 0 is not tracked. Only a change of page is
         * logged: 0 to 1 logs tab 1, and selecting 1 again logs nothing.
         */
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
