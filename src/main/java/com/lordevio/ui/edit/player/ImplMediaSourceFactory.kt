/*
 * Wraps one Uri in an ExoPlayer progressive source, whose data source factory uses the given agent
 * and bandwidth meter; TrackPlayer calls it to create the source for its audio track.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

/**
 * Builds a progressive media source for one local or remote file.
 */
class ImplMediaSourceFactory(
    private val context: Context,
    private val agent: String,
    private val bandwidthMeter: DefaultBandwidthMeter,
    private val uri: Uri
) {
    /**
     * Each call builds a new factory chain and a new source, so nothing is shared between calls.
     */
    fun createMediaSource(): MediaSource =
        ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context, agent, bandwidthMeter))
            .createMediaSource(MediaItem.fromUri(uri))
}
