package com.lordevio.ui.audio.library.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2
import com.lordevio.ui.audio.library.entries.AudioEntry as AudioTrack

/**
 * Unlike AudioPack, this keeps full AudioTrack objects rather than a list of ints.
 */
@Keep
data class AudioCollection(val color: String, val id: Int, @c_2("title_key") val titleKey: String, val tracks: ArrayList<AudioTrack>)
