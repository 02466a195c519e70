package androidx.recyclerview.widget

/**
 * Told when the user scrolls a timeline: the start and end of the scroll and each position in
 * between.
 */
interface SeekListener {
    fun onSeek(scrollPlaybackPositionMs: Long)
    fun onStartSeek()
    fun onEndSeek()
}
