package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * A timeline that scrolls both ways, but each gesture in one direction only: the first clear move
 * of a touch sets direction until the next touch.
 */
open class BaseSeek2DimensionRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseRecyclerSeekView(context, attrs, defStyleAttr) {

    enum class Direction { None, Vertical, Horizontal }

    var direction = Direction.None

    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                direction = Direction.None
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> if (direction == Direction.None) {
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)
                if (dx > slop || dy > slop) direction = if (dx > dy) Direction.Horizontal else Direction.Vertical
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
