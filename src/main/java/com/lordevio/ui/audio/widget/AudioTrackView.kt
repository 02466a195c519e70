/*
 * Displays one library track row with artist, title, a rounded cover loaded through Glide, a play
 * toggle and an AudioStatusView for download state. Assigning entry refreshes every visible field,
 * while assigning a new delegate subscribes to its player status and download streams so the
 * toggle and status icon follow playback and downloads on the main thread. Taps on the toggle and
 * the status view reach onClick, which passes the current entry to one of two callback properties;
 * click listeners are set only while the view is attached to a window.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.use

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.core.extensions.addTo
import com.lordevio.ui.audio.library.entries.AudioStatus
import com.lordevio.ui.audio.library.entries.DownloadEntry
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.edit.player.PlayerStatus
import com.huxq17.download.core.DownloadInfo

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.audio_track_layout.view.*

import stop.motion.app.R

class AudioTrackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Corner radius in pixels applied to the cover after cropping.
     */
    private val coverRadius = dimenInt(context, R.dimen.library_cover_radius)

    var delegate: LibraryDelegate? = null
        set(value) {
            // Only a different delegate subscribes, so assigning the same one again adds no second
            // set of subscriptions.
            if (field != value) {
                field = value
                subscribe()
            }
        }

    var entry: DownloadEntry? = null
        set(value) {
            if (field != value) {
                field = value
            }
            // Runs even when the value is unchanged, so reassigning the same entry forces a full
            // refresh.
            updateAllStates()
        }

    var onTrackClickListener: ((DownloadEntry) -> Unit)? = null
    var onTrackStatusClickListener: ((DownloadEntry) -> Unit)? = null

    init {
        // Must come first: the attribute and state steps write into the child views that inflation
        // creates.
        inflateView()
        initAttributes(context, attrs, defStyleAttr)
        updateAllStates()
        updateDownloadState()
    }

    /**
     * Both subscriptions go into the delegate's dispose() container, so their lifetime is tied to
     * the delegate rather than to this view. The download filter reads entry each time an event
     * arrives, so it follows later entry changes and ignores downloads whose id is not this
     * entry's url.
     */
    fun subscribe() {
        delegate?.apply {
            status()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // Live events animate the toggle, unlike the unanimated refresh in
                    // updateAllStates.
                    updatePlayerState(it, true)
                }, {
                    // Passing null makes updatePlayerState fall back to the player's current
                    // status.
                    updatePlayerState(null, true)
                    it.printStackTrace()
                })
                ?.addTo(dispose())
            downloading()
                ?.filter { it.id == entry?.entry?.url }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    setDownloadInfo(it)
                    updateDownloadState()
                }, {
                    updateDownloadState()
                    it.printStackTrace()
                })
                ?.addTo(dispose())
        }
    }

    private fun updateAllStates() {
        // With no entry, the text is blanked and the placeholder cover shown so a previous track's
        // data does not remain.
        entry?.entry?.let {
            setArtist(it.artist)
            setTitle(it.title)
            setCover(it.artwork)
        } ?: run {
            setArtist("")
            setTitle("")
            setCover(null)
        }
        updatePlayerState(null, false)
        updateDownloadState()
    }

    /**
     * Uses the given status or else the delegate player's current one, leaving the toggle
     * untouched if neither exists; it shows playing only when playWhenReady is set and the
     * player's source matches this entry's url() or downloaded().
     */
    private fun updatePlayerState(playerStatus: PlayerStatus<String>?, animate: Boolean) {
        (playerStatus ?: delegate?.player()?.status)?.let { status ->
            val url = entry?.url()
            val downloaded = entry?.downloaded()
            val source = status.source
            // A null source never matches, even when url and downloaded are both null.
            val isSameEntrySource = source != null && (source == url || source == downloaded)
            if (status.playWhenReady && isSameEntrySource) {
                setIsPlaying(true, animate)
            } else {
                setIsPlaying(false, animate)
            }
        }
    }

    /**
     * The info is stored on the entry; updateDownloadState then reads entry.status to redraw the
     * icon.
     */
    private fun setDownloadInfo(info: DownloadInfo) {
        entry?.setDownloadInfo(info)
    }

    private fun updateDownloadState() {
        setStatus(entry?.status)
    }

    private fun inflateView() {
        View.inflate(context, R.layout.audio_track_layout, this)
    }

    private fun initAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int = 0
    ) {
        // Without attrs, as when the view is built in code, the XML artist, title and cover are
        // skipped.
        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(
                attrs,
                editor.video.motion.fast.slow.R.styleable.AudioTrackView,
                defStyleAttr,
                defStyleRes
            )
            // use recycles the TypedArray after the block, even if reading throws.
            array.use {
                it.getString(editor.video.motion.fast.slow.R.styleable.AudioTrackView_artist)?.let { setArtist(it) }
                it.getString(editor.video.motion.fast.slow.R.styleable.AudioTrackView_title)?.let { setTitle(it) }
                // 0 means no resource was given, so the cover keeps its current image.
                it.getResourceId(editor.video.motion.fast.slow.R.styleable.AudioTrackView_cover, 0).let { coverRes ->
                    if (coverRes != 0) {
                        cover.setImageResource(coverRes)
                    }
                }
            }
        }
    }

    fun setArtist(text: String?) {
        artist.text = text
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    /**
     * A null path sets the placeholder directly; otherwise Glide center-crops, then rounds
     * corners, cross-fades the result in, and shows the placeholder while loading or on error.
     */
    fun setCover(path: String?) {
        if (path != null) {
            val transition = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            val options = RequestOptions.bitmapTransform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(coverRadius)
                )
            )
            options.placeholder(R.drawable.library_bg_holder)
            options.error(R.drawable.library_bg_holder)
            Glide.with(context)
                .load(path)
                .transition(
                    DrawableTransitionOptions.withCrossFade(
                        transition
                    )
                )
                .apply(options)
                .into(cover)

        } else {
            cover.setImageResource(R.drawable.library_bg_holder)
        }
    }

    /**
     * AudioStatusView chooses the icon or progress drawing from this value.
     */
    fun setStatus(audioStatus: AudioStatus?) {
        status.audioStatus = audioStatus
    }

    private fun setIsPlaying(isPlaying: Boolean, animate: Boolean) {
        this.isPlaying.setChecked(isPlaying, animate)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listeners are attached here and cleared on detach, so child clicks only reach this view
        // while it is in a window.
        initListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeListeners()

    }

    /**
     * Does nothing when no entry is set; each child id maps to its own callback, and any other id
     * is ignored.
     */
    override fun onClick(v: View) {
        entry?.let { entry ->
            when (v.id) {
                R.id.isPlaying -> onTrackClickListener?.invoke(entry)
                R.id.status -> onTrackStatusClickListener?.invoke(entry)
            }
        }
    }

    private fun initListeners() {
        isPlaying.setOnClickListener(this)
        status.setOnClickListener(this)
    }

    private fun removeListeners() {
        isPlaying.setOnClickListener(null)
        status.setOnClickListener(null)
    }
}
