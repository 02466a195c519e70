/*
 * Draws a horizontal row of story progress segments, one per story, with 5-pixel dividers between
 * them. currentIndex marks the active segment, and the navigation methods reset, start, pause or
 * finish that segment and tell the listener when the index moves. The required call order is
 * setStoriesCount, then setStoryDuration (which installs the auto-advance callbacks on the
 * existing segments), then startFirst. With the initial count of -1, the range 1..-1 is empty, so
 * no segments exist until a count is set.
 */
package com.lordevio.ui.subscription.stories

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import l7.StorySegmentView

class StoriesView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val segments: MutableList<StorySegmentView> = mutableListOf()
    private var currentIndex: Int = 0
    private var storiesCount: Int = -1
    private var listener: StoriesListener? = null

    /**
     * One shared params object with width 0 and weight 1 splits the free width equally among
     * segments.
     */
    private val fullWidthParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
    private val dividerParams = LayoutParams(5, LayoutParams.WRAP_CONTENT)

    init {
        orientation = LinearLayout.HORIZONTAL
        rebuildSegments()
    }

    private fun rebuildSegments() {
        segments.clear()
        currentIndex = 0
        removeAllViews()
        // For example, a count of 3 adds segment, divider, segment, divider, segment, which is
        // five children.
        for (i in 1..storiesCount) {
            val segment = createSegment()
            segments.add(segment)
            addView(segment)
            if (i < storiesCount) {
                addView(createDivider())
            }
        }
    }

    private fun createProgressCallback(): StorySegmentView.Callback =
        object : StorySegmentView.Callback {

            override fun onTick() {
            }

            override fun onFinish() {
                // When the last segment finishes, the index stays put and onNext is not called.
                if (currentIndex < segments.size - 1) {
                    currentIndex++
                    listener?.onNext()
                    segments[currentIndex].start()
                }
            }
        }

    private fun createSegment(): StorySegmentView =
        StorySegmentView(context, null).apply {
            layoutParams = fullWidthParams
        }

    private fun createDivider(): View =
        View(context).apply {
            layoutParams = dividerParams
        }

    fun previousStory() {
        if (segments.size <= 0) return

        // At index 0 only the first segment restarts. Otherwise the current one is cleared, the
        // index moves back and the earlier segment replays.
        if (currentIndex > 0) {
            segments[currentIndex].reset()
            currentIndex--
            listener?.onPrevious()
        }
        segments[currentIndex].reset()
        segments[currentIndex].start()
    }

    fun pauseAll() {
        segments.forEach { it.stop() }
    }

    fun pauseCurrent() {
        if (segments.size <= 0) return
        segments[currentIndex].pause()
    }

    fun resumeCurrent() {
        if (segments.size <= 0) return

        segments[currentIndex].resume()
    }

    fun skipToNext() {
        if (segments.size <= 0) return

        // The current segment is finished first, so on the last story it simply stays complete.
        segments[currentIndex].finish()
        if (currentIndex < segments.size - 1) {
            currentIndex++
            listener?.onNext()
            segments[currentIndex].reset()
            segments[currentIndex].start()
        }
    }

    fun startFirst() {
        if (segments.size > 0) segments[0].start()
    }

    /**
     * Rebuilding discards the old segments and their callbacks and sets the index back to 0.
     */
    fun setStoriesCount(count: Int) {
        storiesCount = count
        rebuildSegments()
    }

    fun setStoriesListener(listener: StoriesListener?) {
        this.listener = listener
    }

    fun setStoryDuration(duration: Long) {
        // Only existing segments get the duration and callback, so this must follow
        // setStoriesCount.
        for (i in 0..segments.lastIndex) {
            segments[i].apply {
                setDuration(duration)
                setCallback(createProgressCallback())
            }
        }
    }

    interface StoriesListener {
        fun onNext()
        fun onPrevious()
    }
}
