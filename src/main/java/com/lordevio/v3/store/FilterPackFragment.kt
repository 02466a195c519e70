/*
 * Shows one filter pack: a demo image drawn through GPUImage with the chosen filter, a horizontal
 * list of Original plus the pack's filters, and a buy-or-use button. In music mode, set by
 * `showMusicPreview`, filters go to a `SurfacePlayerView` playing media picked in the host's
 * gallery instead of the image; `musicMode` is the state that switches both `applyFilter`'s target
 * and the media button's action. `onViewCreated` binds the title, image, list and controls.
 * `onResume` rebinds the controls, resumes animated playback and shows the host's selected media,
 * and a purchase rebinds the controls.
 */
package com.lordevio.v3.store

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.filter.composer.Timable as AnimatedFilterBuilder
import com.lordevio.core.items.Filter
import com.lordevio.core.items.FilterPack
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.IsNested
import com.lordevio.ui.base.annotations.Layout as ScreenLayout
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.common.widget.toolbar.CircleActionButton
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.store.PackActivity
import com.lordevio.v3.store.filters.FilterAdapter
import com.lordevio.v3.store.filters.PlaybackController
import com.lordevio.v3.store.gpu.GpuFilterAdapter
import com.lordevio.v3.store.gpu.GpuImageTarget
import jp.co.cyberagent.android.gpuimage.GPUImageView
import stop.motion.app.R

/**
 * Фрагмент набора фильтров
 */
// The pack screens draw their own LazyToolbar, which is no action bar.
@IsNested
@ScreenLayout(layout = R.layout.store_filter_pack_fragment)
class FilterPackFragment : PackFragment<FilterPack>() {

    /**
     * Stays false until `showMusicPreview` runs, and `showFilterPreview` resets it.
     */
    private var musicMode = false
    /**
     * Attached to the image only while an animated builder is applied; it is paused in `onPause`
     * and resumed in `onResume`.
     */
    private val playbackController = PlaybackController()

    /**
     * The `normal` dimension becomes the gap after the first item and `medium` the gap after each
     * later item except the last.
     */
    private fun createSpacingDecoration(context: Context): RecyclerView.ItemDecoration {
        val normalSize = dimenInt(
            context, R.dimen.normal
        )
        val mediumSize = dimenInt(
            context, R.dimen.medium
        )
        return SpacingDecoration(normalSize, mediumSize)
    }

    /**
     * Runs again after each resume and purchase, so the button label and action follow the pack's
     * current state and price.
     */
    private fun bindPackControls() {
        // An available pack gets a Use button; otherwise the button shows the filter count and the
        // price and starts a purchase.
        val available = pack.isAvailable
        if (available) {
            view?.findViewById<TextView>(R.id.packButton)?.text = getString(R.string.store_pack_use)
            view?.findViewById<TextView>(R.id.packButton)?.setOnClickListener { onUseClick(it) }
        } else {
            val price = pack.price
            // The plural form is chosen from the item count, so 5 filters use the form for 5, with
            // 5 filled in.
            val filtersCountDesc = resources.getQuantityString(
                R.plurals.number_of_filters, pack.items.size, pack.items.size
            )
            // With a blank price, only the filter count is shown.
            if (!price.isBlank()) {
                view?.findViewById<TextView>(R.id.packButton)?.text =
                    getString(R.string.store_pack_price_with_description, filtersCountDesc, price)
            } else view?.findViewById<TextView>(R.id.packButton)?.text =
                filtersCountDesc
            view?.findViewById<TextView>(R.id.packButton)?.setOnClickListener { onBuyClick(it) }
        }
        view?.findViewById<CircleActionButton>(R.id.mediaButton)?.setOnClickListener {
            onMediaButtonClick(
                it
            )
        }
        // Pro users get no premium banner, and its click listener is removed as well.
        if (App.purchases().isPro()) {
            view?.findViewById<LinearLayout>(R.id.premium)?.setOnClickListener(null)
            view?.findViewById<View>(R.id.premium)?.gone()
        } else {
            view?.findViewById<LinearLayout>(R.id.premium)?.setOnClickListener { onUnlockClick(it) }
            view?.findViewById<View>(R.id.premium)?.show()
        }
    }

    private fun onUseClick(view: View) {
        // With a null router the click does nothing.
        router?.openPack(pack, null)
    }

    private fun onBuyClick(view: View) {
        // When the purchase completes, `onPurchased` rebinds the button.
        purchase(pack.inApp)
    }

    private fun onMediaButtonClick(view: View) {
        // In music mode the button drops the music preview and returns to the image; otherwise it
        // opens the gallery, but only when the host is a `PackActivity`.
        if (isMusicMode())
            showFilterPreview()
        else (activity as? PackActivity)?.openGallery()
    }

    private fun onUnlockClick(view: View) {
        // The subscription bundle carries its source and the pack's enum name.
        router?.openSubscription(Tracker.ProSource.MAIN_PACKS.bundle().apply { putString("pack", pack.name) })
    }

    @SuppressLint("SetTextI18n")
    private fun loadDemoImage() {
        val options = RequestOptions.bitmapTransform(
            CenterCrop()
        )
        // The demo image is loaded as a center-cropped bitmap into a `GpuImageTarget`; the `!!`
        // throws if the view or the image view is absent, so this must run after the view exists.
        Glide.with(this)
            .asBitmap()
            .load(pack.demoImage)
            .apply(options)
            .into(GpuImageTarget(view?.findViewById<GPUImageView>(R.id.image)!!))
    }

    private fun bindFilterList(pack: FilterPack) {
        // The pack's first filter is applied before the list is built, so an empty pack throws
        // here.
        applyFilter(pack.items.first())

        val adapter = FilterAdapter(
            requireContext(), 1, pack.demoImage
        )
        // Original is prepended, so position 0 is unfiltered and the pack's filters move up by
        // one; the filter applied at start is still the pack's first, not Original.
        adapter.submitFilters(listOf(Filter.Original) + pack.items)
        view?.findViewById<RecyclerView>(R.id.filterList)?.layoutManager = LinearLayoutManager(
            requireContext(), RecyclerView.HORIZONTAL, false
        )
        // Each call adds another decoration, which is why this list is bound only from
        // `onViewCreated`.
        view?.findViewById<RecyclerView>(R.id.filterList)?.addItemDecoration(
            createSpacingDecoration(
                requireContext()
            )
        )
        view?.findViewById<RecyclerView>(R.id.filterList)?.adapter = adapter
        adapter.setOnFilterClick { applyFilter(it) }
    }

    private fun applyFilter(filter: Filter) {
        // Outside music mode the filter goes to the GPU image; in music mode it goes to the
        // player.
        if (!musicMode) {
            val builder = filter.builder()
            view?.findViewById<GPUImageView>(R.id.image)?.setFilter(GpuFilterAdapter(builder))
            // Animated builders need the playback controller to drive the image. Other builders
            // detach it with null, so it no longer animates the image.
            if (builder is AnimatedFilterBuilder) playbackController.attach(
                view?.findViewById<GPUImageView>(
                    R.id.image
                )
            )
            else playbackController.attach(null)
        } else {
            // The GPU image keeps whatever filter it had before.
            view?.findViewById<SurfacePlayerView>(R.id.player)
                ?.setFilter(filter.builder())
        }
    }

    /**
     * Pauses animated filter playback after the base onPause.
     */
    override fun onPause() {
        super.onPause()
        playbackController.pause()
    }

    override fun onPurchased(sku: String) {
        super.onPurchased(sku)
        // Rebinding after a purchase switches the button from its price to Use.
        bindPackControls()
    }

    override fun onResume() {
        super.onResume()
        // The controls are rebound first, then animated playback resumes, then any media picked in
        // the gallery is shown.
        bindPackControls()
        playbackController.resume()
        playSelectedMedia()
    }

    fun showFilterPreview() {
        // The host's `selectedMedia` stays set, so the next `onResume` switches back to the music
        // preview.
        view?.findViewById<SurfacePlayerView>(R.id.player)?.visibility =
            View.GONE
        view?.findViewById<GPUImageView>(R.id.image)?.visibility =
            View.VISIBLE
        musicMode = false
        view?.findViewById<CircleActionButton>(R.id.mediaButton)
            ?.setIconResource(R.drawable.ic_media)
    }

    /**
     * Looked up by the "pack" argument, which defaults to 0; an ordinal outside the enum throws.
     */
    val pack: FilterPack
        get() = FilterPack.values()[packIndex]

    fun isMusicMode(): Boolean {
        return musicMode
    }

    fun showMusicPreview(mediaItem: MediaItem) {
        view?.findViewById<SurfacePlayerView>(R.id.player)?.visibility =
            View.VISIBLE
        // `INVISIBLE` rather than `GONE` keeps the image's place in the layout.
        view?.findViewById<GPUImageView>(R.id.image)?.visibility =
            View.INVISIBLE
        musicMode = true
        view?.findViewById<CircleActionButton>(R.id.mediaButton)
            ?.setIconResource(R.drawable.ic_music_delete)
        view?.findViewById<SurfacePlayerView>(R.id.player)
            ?.setSource(mediaItem.uri)
    }

    fun playSelectedMedia() {
        // Does nothing when the host is not a `PackActivity` or nothing has been picked.
        val activity = activity as? PackActivity
        val mediaItem = activity?.selectedMedia
        mediaItem?.let { showMusicPreview(it) }
    }

    /**
     * The title is set, the image loaded, the list bound and the controls bound, in that order.
     */
    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        val pack = this.pack
        view?.findViewById<LazyToolbar>(R.id.toolbar)?.setTitle(pack.title)
        loadDemoImage()
        bindFilterList(pack)
        bindPackControls()
    }

    private class SpacingDecoration(private val firstSpace: Int, private val itemSpace: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            // Only a right offset is set. With 5 items, position 0 gets `firstSpace`, positions 1
            // to 3 get `itemSpace` and position 4 gets 0.
            val position = parent.getChildAdapterPosition(view)
            val count = parent.adapter?.itemCount ?: 0

            val pos = if (position == 0)
                firstSpace else if (position != count - 1) itemSpace else 0

            outRect.right =
                pos
        }
    }
}
