package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import com.lordevio.ui.edit.player.OnPlaybackPositionListener
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.model.offset
import com.lordevio.ui.edit.widget.model.positionMs
import kotlin.math.roundToInt

/**
 * A timeline whose horizontal offset (px of its frames under the cursor) the subclass keeps. A
 * user scroll, or a drag at an edge between startDragging and endDragging, is reported to the
 * seek listener; otherwise the playback position moves it.
 */
open class BaseRecyclerSeekView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), OnPlaybackPositionListener {

    private var seekListener: SeekListener? = null
    private var dragging = false

    open fun updateAdapter(sourceComposite: SourceComposite): Boolean = false

    open fun frames(): List<FrameModelView>? = null

    open fun offset(): Int = 0

    fun setSeekListener(listener: SeekListener) {
        seekListener = listener
    }

    override fun onPlaybackChange(positionMs: Long) {
        if (!dragging && scrollState == SCROLL_STATE_IDLE) scrollTo(frames().offset(positionMs), 0)
    }

    /**
     * RecyclerView has no absolute scroll, so this scrolls by the distance to x.
     */
    override fun scrollTo(x: Int, y: Int) {
        scrollBy(x - offset(), 0)
    }

    fun startDragging() {
        dragging = true
        seekListener?.onStartSeek()
    }

    fun scrollBy(dx: Float) {
        scrollBy(dx.roundToInt(), 0)
    }

    fun endDragging() {
        dragging = false
        seekListener?.onEndSeek()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (dragging) return
        when (state) {
            SCROLL_STATE_DRAGGING -> seekListener?.onStartSeek()
            SCROLL_STATE_IDLE -> seekListener?.onEndSeek()
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (dx != 0 && (dragging || scrollState != SCROLL_STATE_IDLE)) seekListener?.onSeek(frames().positionMs(offset()))
    }
}
