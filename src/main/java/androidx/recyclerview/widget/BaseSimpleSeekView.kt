package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.helper.FlingDetector
import com.lordevio.ui.edit.widget.model.FrameModelView
import com.lordevio.ui.edit.widget.model.OffsetUtils
import com.lordevio.ui.edit.widget.model.offset
import com.lordevio.ui.edit.widget.model.positionMs

/**
 * A horizontal timeline of frames that scrolls under a cursor in its middle. A user scroll is
 * reported to the seek listener; the playback position moves the timeline while the user leaves
 * it alone. Placed in the RecyclerView package to reach its pending-update handling.
 */
abstract class BaseSimpleSeekView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    val flingDetector = FlingDetector()

    private val llm = LinearLayoutManager(context, HORIZONTAL, false)
    private val offsetUtils = OffsetUtils(context, llm)
    private var seekListener: SeekListener? = null
    private var lock = false
    private var move = false

    init {
        layoutManager = llm
    }

    /**
     * Shows the source's frames. Returns true when frames were shown before.
     */
    abstract fun updateAdapter(sourceComposite: SourceComposite): Boolean

    abstract fun frames(): List<FrameModelView>?

    fun setSeekListener(listener: SeekListener) {
        seekListener = listener
    }

    /** While locked, scrolls are not reported and the playback does not move the timeline. */
    fun setLock(lock: Boolean) {
        this.lock = lock
    }

    /** While an item is moved, as while locked. */
    fun setMove(move: Boolean) {
        this.move = move
    }

    private val isFree: Boolean
        get() = !lock && !move

    /**
     * Shows the source locked, and runs after once it is laid out.
     */
    fun updateWithLock(sourceComposite: SourceComposite, after: () -> Unit) {
        lock = true
        updateAdapter(sourceComposite)
        post {
            after()
            lock = false
        }
    }

    fun offset(): Int = offsetUtils.offset(frames())

    /** The time under the cursor. */
    fun positionMs(): Long = frames().positionMs(offset())

    fun positionMs(offsetPx: Int): Long = frames().positionMs(offsetPx)

    /** Moves the timeline so that ms lies under the cursor. */
    fun seek(ms: Long) {
        consumePendingUpdateOperations()
        scrollBy(frames().offset(ms) - offset(), 0)
    }

    fun onPlaybackChange(ms: Long) {
        if (isFree && scrollState == SCROLL_STATE_IDLE) seek(ms)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_DRAGGING -> if (isFree) seekListener?.onStartSeek()
            SCROLL_STATE_IDLE -> {
                flingDetector.onIdle()
                if (isFree) seekListener?.onEndSeek()
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (isFree && scrollState != SCROLL_STATE_IDLE) seekListener?.onSeek(positionMs())
    }
}
