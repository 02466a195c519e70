package com.lordevio.ui.audio.library.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Unlike AudioPack, this keeps full AudioEntry objects rather than a list of ints.
 */
@Keep
data class AudioCollection(val color: String, val id: Int, @SerializedName("title_key") val titleKey: String, val tracks: ArrayList<AudioEntry>)
