package com.lordevio.ui.edit.widget.model

import android.net.Uri

/**
 * One frame (or one whole segment) of a timeline. uriUs is the time of the thumbnail in the
 * source, in microseconds; px values are positions on the timeline; startMs..endMs is the frame's
 * time, startMsInSegment..endMsInSegment its time on the joined timeline. isLast marks the last
 * frame of a segment.
 */
data class FrameModelView(
    val frameUri: Uri,
    val uriUs: Long,
    val uriWidth: Int,
    val startPx: Int,
    val endPx: Int,
    val startFindPx: Int,
    val endFindPx: Int,
    val startMs: Long,
    val endMs: Long,
    val startMsInSegment: Long,
    val endMsInSegment: Long,
    val isLast: Boolean,
    val isSegmentFrame: Boolean
) {

    /**
     * Items are the same frame when they show the same picture at the same place.
     */
    class DiffUtil(
        private val new: List<FrameModelView>,
        private val old: List<FrameModelView>?
    ) : androidx.recyclerview.widget.DiffUtil.Callback() {

        override fun getOldListSize() = old?.size ?: 0

        override fun getNewListSize() = new.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = old!![oldItemPosition]
            val newItem = new[newItemPosition]
            return oldItem.frameUri == newItem.frameUri && oldItem.uriUs == newItem.uriUs
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            old!![oldItemPosition] == new[newItemPosition]
    }
}
