/*
 * Shows one AudioCollection as a tinted card with a localized title and a track list that can
 * collapse to its first four tracks. Assigning pack rebuilds everything through updateViews.
 * delegate must already be set at that point, since without it no adapter is created.
 * onTrackClickListener is copied into each new adapter only when it is built, so it should also be
 * set first. The expand button switches between the full list and four tracks by comparing its own
 * label text.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordevio.ui.audio.library.entries.AudioCollection
import kotlinx.android.synthetic.main.audio_collection_view.view.*
import localization.TextFormatter
import search.SearchMode
import stop.motion.app.R
import track.AudioTrack
import tracklist.TrackAdapter
import tracklist.TrackAdapterDelegate
import util.ImageUtils

class AudioCollectionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * Only a value unequal to the current one, by data-class equality, triggers a rebuild, so
     * reassigning an equal collection keeps the current expanded or collapsed list.
     */
    var pack: AudioCollection? = null
        set(value) {
            if (field != value) {
                field = value
                updateViews()
            }
        }

    var onTrackClickListener: ((AudioTrack) -> Unit)? = null
    var delegate: TrackAdapterDelegate? = null

    init {
        View.inflate(context, R.layout.audio_collection_view, this)
    }

    fun updateViews() {
        // The color is parsed as a colour string such as "#FF8800", and Color.parseColor throws on
        // text it cannot parse. Below Lollipop no tint is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) pack?.color?.let { container.backgroundTintList = ColorStateList.valueOf(Color.parseColor(it)) }
        title.text = TextFormatter.localize(title.context, pack?.titleKey ?: "")
        recyclerView.layoutManager = LinearLayoutManager(context)
        val delegate = this.delegate ?: return
        TrackAdapter(delegate).let { adapter ->
            adapter.setOnActionListener {}
            // Collections with more than four tracks start collapsed to the first four
            if ((pack?.tracks?.size ?: 0) > 4) {
                ImageUtils.show(expandTracksButton)
                expandTracksButton.text = context.getString(R.string.suggested_music_pack_expand_button_title)
                expandTracksButton.setOnClickListener { onExpandClick(adapter, context, this.pack) }
                adapter.setItems(pack?.tracks?.take(4))
            } else {
                ImageUtils.hide(expandTracksButton)
                adapter.setItems(pack?.tracks)
            }
            adapter.setMode(SearchMode.Mode.Search)
            adapter.setOnTrackClickListener(onTrackClickListener)
            recyclerView.adapter = adapter
        }

    }

    private fun onExpandClick(adapter: TrackAdapter, context: Context, pack: AudioCollection?) {
        // The button's label is the only record of the current state, so the expand and collapse
        // strings must differ for the toggle to work.
        if (expandTracksButton.text == context.getString(R.string.suggested_music_pack_expand_button_title)) {
            adapter.setItems(pack?.tracks)
            expandTracksButton.text = context.getString(R.string.suggested_music_pack_collapse_button_title)
        } else {
            adapter.setItems(pack?.tracks?.take(4))
            expandTracksButton.text = context.getString(R.string.suggested_music_pack_expand_button_title)
        }
    }
}
