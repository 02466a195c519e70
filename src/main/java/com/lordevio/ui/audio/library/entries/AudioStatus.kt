package com.lordevio.ui.audio.library.entries

/**
 * What the status button of a library track shows: the track is only in the cloud, it is being
 * downloaded (progress 0..1), or it is on the device and can be added.
 */
sealed class AudioStatus

object AudioCloud : AudioStatus()

object AudioLoaded : AudioStatus()

data class AudioLoading(val progress: Float) : AudioStatus()
