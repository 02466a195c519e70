package com.lordevio.ui.audio

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import com.lordevio.ui.edit.player.BasePlayer
import com.lordevio.ui.edit.player.ImplMediaSourceFactory
import com.lordevio.ui.edit.player.PlayerStatus
import com.lordevio.ui.edit.player.SimplePlayer
import io.reactivex.Observable

/**
 * Plays the preview of a library track: a url or a file path.
 */
class LibraryAudioPlayer(context: Context) : SimplePlayer<String>(context) {

    override fun createFactory(): MediaSource? =
            source?.let { ImplMediaSourceFactory(context, agent, bandwidthMeter, Uri.parse(it)).createMediaSource() }

    /** What plays now, and whether it plays. */
    val status: PlayerStatus<String>?
        get() = PlayerStatus(source, playWhenReady)

    /** Plays the track, from its start when it is not the one loaded. */
    fun play(url: String) {
        if (source != url) source = url
        play()
    }

    /** Tells each change of the track or of its playing, while subscribed. */
    fun createStatusObserver(): Observable<PlayerStatus<String>> = Observable.create<PlayerStatus<String>> { emitter ->
        val listener = object : BasePlayer.Listener<String> {
            override fun onStateChanged(state: BasePlayer.State, track: String?, playWhenReady: Boolean) {
                emitter.onNext(PlayerStatus(track, playWhenReady))
            }

            override fun onError(error: Exception?) {}
        }
        addListener(listener)
        emitter.setCancellable { removeListener(listener) }
    }.share()
}
