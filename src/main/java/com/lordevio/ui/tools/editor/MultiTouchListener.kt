/*
 * Keeps gesture state in fields: the last drag point, set on the first finger down, and the pinch
 * baseline, set when the second finger goes down. Each event is copied and mapped through the
 * item's matrix into parent space. The copy drives the tap detector and the drag and pinch maths.
 * The raw original decides whether the finger is over the delete button.
 */
package com.lordevio.ui.tools.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import com.lordevio.ui.tools.editor.widget.Propertable
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Moves an overlay item with one finger, and scales and (if isRotateEnabled) rotates it with two,
 * through the view's translation, scale and rotation. While the item is dragged the delete button
 * shows in place of deleteBackground; dropping the item on it removes the item. A tap reports
 * onClick, a long press onLongClick, and the end of any other gesture onChangeItem.
 */
class MultiTouchListener(
    context: Context,
    private val parent: EditorView,
    private val view: View,
    private val deleteButton: View?,
    private val deleteBackground: View?,
    private val isRotateEnabled: Boolean,
    private val removeListener: OnItemRemoveListener,
    private val clickListener: OnItemClickListener?,
    private val changeListener: OnItemChangeListener
) : View.OnTouchListener {

    /**
     * Parent-space point of the last applied drag step.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Finger span and angle, and item scale and rotation, at the moment the second finger went
     * down; pinch updates are measured from these.
     */
    private var startSpan = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f
    private var isMultiTouch = false
    /**
     * Set by any move, scale or rotation; decides whether the gesture's end reports onChangeItem.
     */
    private var isChanged = false
    /**
     * True from the first drag step past the slop until endDrag; the delete button shows while it
     * is true.
     */
    private var isDragging = false

    /**
     * Taps and long presses go to clickListener, if there is one, alongside the move and pinch
     * handling of the same events.
     */
    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            clickListener?.onClick(view)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            clickListener?.onLongClick(view)
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Positions are taken in the parent's space, so they do not follow the item's own moves.
        val e = MotionEvent.obtain(event)
        e.transform(view.matrix)
        gestureDetector.onTouchEvent(e)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Puts the touched item above its siblings, so it draws on top while it moves.
                parent.bringChildToFront(view)
                lastX = e.x
                lastY = e.y
                // Each gesture starts unchanged and single-finger. isMultiTouch then stays true
                // until the next down, so lifting one of two fingers does not turn the remaining
                // finger into a drag.
                isChanged = false
                isMultiTouch = false
            }
            // Only the second finger sets the baseline; a third leaves it, and scale and angle
            // keep following pointers 0 and 1.
            MotionEvent.ACTION_POINTER_DOWN -> if (e.pointerCount == 2) {
                isMultiTouch = true
                startSpan = span(e)
                startAngle = angle(e)
                startScale = view.scaleX
                // Rotation starts from the bound property's rotation when the item has one, else
                // from the view's own.
                startRotation = (view as? Propertable)?.property()?.rotation ?: view.rotation
            }
            MotionEvent.ACTION_MOVE -> if (isMultiTouch && e.pointerCount >= 2) {
                if (startSpan > 0f) {
                    // Scale is relative to the span at the second finger's down. For example, from
                    // scale 1 with a 100 px span, a 250 px span gives 2.5, and any result is kept
                    // within 0.3..6. A zero start span would divide by zero, so scaling is skipped
                    // then.
                    val scale = (startScale * span(e) / startSpan).coerceIn(MIN_SCALE, MAX_SCALE)
                    view.scaleX = scale
                    view.scaleY = scale
                }
                // Rotation adds the fingers' turn to the start: turning them from 0° to 30° gives
                // startRotation + 30.
                if (isRotateEnabled) view.rotation = startRotation + angle(e) - startAngle
                isChanged = true
            } else if (!isMultiTouch) {
                val dx = e.x - lastX
                val dy = e.y - lastY
                // Once dragging, every move counts. Before that the finger must pass DRAG_SLOP: dx
                // 6 and dy 6 give about 8.49 px, which starts the drag.
                if (isDragging || hypot(dx, dy) > DRAG_SLOP) {
                    view.translationX += dx
                    view.translationY += dy
                    // The last point advances only when the item moves, so small moves below the
                    // slop add up until they pass it.
                    lastX = e.x
                    lastY = e.y
                    isChanged = true
                    // Only the first step changes the delete views. The raw event, not the
                    // parent-space copy, is tested against the button.
                    startDrag()
                    (deleteButton as? BottomDeleteButton)?.changeFilledWithVibration(isOverDelete(event))
                }
            }
            MotionEvent.ACTION_UP -> {
                // Read before endDrag clears isDragging. A drop on the button removes the item and
                // skips onChangeItem.
                val remove = isDragging && isOverDelete(event)
                endDrag()
                when {
                    remove -> removeListener.onRemoveItem(view)
                    isChanged -> changeListener.onChangeItem(view)
                }
            }
            // A cancelled gesture never removes the item, but still reports any change made.
            MotionEvent.ACTION_CANCEL -> {
                endDrag()
                if (isChanged) changeListener.onChangeItem(view)
            }
        }
        // Only the copy from obtain is recycled; the original event stays with its caller.
        e.recycle()
        // Always true, so this item keeps receiving the rest of every gesture that reaches it.
        return true
    }

    private fun startDrag() {
        // Later moves return here, so the delete views are switched once per drag.
        if (isDragging) return
        isDragging = true
        deleteBackground?.visibility = View.INVISIBLE
        deleteButton?.visibility = View.VISIBLE
    }

    private fun endDrag() {
        // Taps and pinches never started a drag, so they leave the delete views as they are; a
        // drag's end also unfills the button.
        if (!isDragging) return
        isDragging = false
        (deleteButton as? BottomDeleteButton)?.filled = false
        deleteButton?.visibility = View.GONE
        deleteBackground?.visibility = View.VISIBLE
    }

    /**
     * Compares raw screen coordinates with the button's on-screen rectangle, so the item's
     * translation, scale and rotation do not affect the test.
     */
    private fun isOverDelete(event: MotionEvent): Boolean {
        val button = deleteButton ?: return false
        val location = IntArray(2)
        button.getLocationOnScreen(location)
        val bounds = Rect(location[0], location[1], location[0] + button.width, location[1] + button.height)
        return bounds.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * Distance between pointers 0 and 1, in parent space.
     */
    private fun span(e: MotionEvent) = hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1))

    /**
     * Direction from pointer 0 to pointer 1 in degrees, within -180..180.
     */
    private fun angle(e: MotionEvent) =
        Math.toDegrees(atan2((e.getY(1) - e.getY(0)).toDouble(), (e.getX(1) - e.getX(0)).toDouble())).toFloat()

    /**
     * Bounds of the pinch scale, and the move in parent-space px that starts a drag.
     */
    companion object {
        private const val MIN_SCALE = 0.3f
        private const val MAX_SCALE = 6f
        private const val DRAG_SLOP = 8f
    }
}
