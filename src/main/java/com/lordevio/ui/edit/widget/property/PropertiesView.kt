/*
 * Draws a row of timeline properties whose start and end are fractions of a scrollable content
 * width, and turns touches into selection, removal, settings, gap filling, moving and edge
 * resizing. Raw events go through onDown, onMove and onUp, while a gesture detector adds tap,
 * double tap and long press. The dragged property and its mode are kept in propertyAction and
 * currentAction. During a drag, an EdgeHandler loop asks edgeListener to scroll near the view's
 * edges. Each scroll comes back through setOffsetScroll, which shifts offsetX and replays the last
 * move; results reach the host through changeListener.
 */
package com.lordevio.ui.edit.widget.property

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.TrackProperty

import editor.video.motion.fast.slow.R

import kotlin.math.abs

/**
 * As a ScrollDelegate, the host feeds it the scroll position and the content width in pixels,
 * which together map fractions to screen x.
 */
open class PropertiesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ScrollDelegate {

    /**
     * Half the display width, added to the negated scroll so that scroll 0 puts fraction 0 at the
     * screen centre.
     */
    private val cursorOffset: Int
    /**
     * Horizontal pixel shift of fraction 0, set through setOffsetScroll.
     */
    private var offsetX = 0
    /**
     * Pixel width that fraction 1 spans; it stays 0 until setContentWidth is called.
     */
    private var _contentWidth = 0

    /**
     * Padded content box filled in onLayout; the edge scrolling zones are measured inward from its
     * left and right.
     */
    private val bound = RectF()

    var properties: List<Property<*>> = emptyList()
        set(value) {
            // Assigned before attaching, because setSelected only keeps a property that is
            // contained in properties.
            field = value
            attachProperties(field)
            invalidate()
        }

    /**
     * Start and End resize one edge, Move shifts the whole property, and None means no drag is
     * active.
     */
    enum class Action { Start, End, Move, None }

    private val edgeHandler = EdgeHandler()
    /**
     * Selected property, drawn on top and the only one with a close hit zone.
     */
    private var propertySelect: Property<*>? = null
    /**
     * Property being dragged; set by onDown or onLongPress and cleared in onUp.
     */
    private var propertyAction: Property<*>? = null
    private var currentAction = Action.None
    /**
     * Shared rect reused by getRect; its top and bottom are fixed in onLayout, so a returned rect
     * is only valid until the next getRect call.
     */
    private val propertyRect = RectF()

    private var propertyHeight = getDp(36f)
    private var edgeWidth = getDp(40f)
    /**
     * Pixels scrolled per edge tick at full strength.
     */
    private var scrollPeriodWidth = getDp(6f)

    val draw: PropertyDraw

    /**
     * Start and end at the beginning of a drag; onUp reports a change only if either differs.
     */
    private var startMove = 0f
    private var endMove = 0f


    private var firstTouch = PointF()
    /**
     * Last touch, reused by the edge loop and by setOffsetScroll to replay a move after scrolling.
     */
    private var lastTouch = PointF()

    var changeListener: PropertyListener? = null

    var edgeListener: EdgeListener? = null

    var tutorialArrowListener: ((Float, Float) -> Unit)? = null
        set(value) {
            field = value
            // Forwarded so the drawer can report arrow positions.
            draw.tutorialArrowListener = value
        }

    private fun attachProperties(newProperties: List<Property<*>>) {
        // Selection and action are each matched by their own id in the new list.
        attachPropertySelected(newProperties)
        attachPropertyAction(newProperties)
        attachPropertyAnimation(newProperties)
    }

    // re-selects the property with the selected id in the new list, or clears the selection
    private fun attachPropertySelected(newProperties: List<Property<*>>) {
        val newSelected = newProperties.firstOrNull { it.id == propertySelect?.id }
        setSelected(newSelected, true)
    }

    // resets the current action when no property with the action's id is left
    private fun attachPropertyAction(newProperties: List<Property<*>>) {
        propertyAction = newProperties.firstOrNull { it.id == propertyAction?.id }
        if (propertyAction == null) currentAction = Action.None
    }

    /**
     * Rebinds a running fill animation to the new object with the same id, so getRect still
     * matches it; the animation is dropped if the id is gone.
     */
    private fun attachPropertyAnimation(newProperties: List<Property<*>>) {
        fillAnimation?.also { animation ->
            val property = newProperties.find { it.id == animation.target.id }
            if (property == null) {
                fillAnimation = null
            } else {
                animation.target = property
            }

        }
    }

    /**
     * Converts a count of property-height units to a fraction. For example, 2 frames at a 108 px
     * height over a 1080 px content width gives 216 / 1080 = 0.2.
     */
    fun framesToPercent(frames: Float): Float {
        return toPercentDx(frames * propertyHeight)
    }

    private fun setOffsetX(value: Int) {
        if (offsetX != value) {
            offsetX = value
            invalidate()
        }
    }

    init {
        cursorOffset = getDisplayWidth(context) / 2
        // The styled height is read before PropertyDraw is built, since the drawer takes that
        // height.
        initAttributes(context, attrs, defStyleAttr)
        draw = PropertyDraw(context, propertyHeight)
        draw.invalidateListener = {
            invalidate()
        }
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        if (attrs == null) return
        val array =
            context.theme.obtainStyledAttributes(attrs, R.styleable.PropertiesView, defStyleAttr, defStyleRes)
        try {
            // Without attrs the 36 dp default stays.
            propertyHeight = array.getDimensionPixelSize(R.styleable.PropertiesView_propertyHeight, propertyHeight.toInt()).toFloat()
        } finally {
            array.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // bound is the view minus padding; only the top of propertyRect follows it, so all
        // properties share one row of propertyHeight at the top.
        bound.left = paddingLeft.toFloat()
        bound.top = paddingTop.toFloat()
        bound.right = width.toFloat() - paddingRight
        bound.bottom = height.toFloat() - paddingBottom
        propertyRect.apply {
            this.top = bound.top
            this.bottom = this.top + propertyHeight
        }
        draw.onLayout(propertyRect)
    }

    /**
     * Fed after the view's own handling in onTouchEvent.
     */
    private val gestureDetectorCompat = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (!isScroll()) onTap(e.x, e.y)
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                onDouble(e.x, e.y)
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                if (!isScroll()) this@PropertiesView.onLongPress(e.x, e.y)
            }
        }
    )

    /**
     * Close and settings hit zones take priority. Otherwise, tapping a different property selects
     * it, while tapping the selected one or empty space clears the selection.
     */
    fun onTap(x: Float, y: Float) {
        if (!handleTouchClose(x, y) && !handleTouchSettings(x, y)) {
            val property = findProperty(x, y)
            if (property != propertySelect && property != null) {
                setSelected(property, true)
            } else {
                setSelected(null, true)
            }
        }
    }

    /**
     * Holds the drawn start and end while the model already holds the target values; getRect draws
     * the target from these instead.
     */
    inner class PropertyFillAnimation(var target: Property<*>) {
        var start = 0f
        var end = 0f
        var animator: ValueAnimator? = null

        fun animate(fromStart: Float, fromEnd: Float) {
            stop()
            // target.start already holds the new value, so start runs from fromStart at k = 0 to
            // target.start at k = 1; end runs likewise from fromEnd to target.end.
            val startDif = fromStart - target.start
            val endDif = target.end - fromEnd
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    val k = it.animatedValue as Float
                    start = fromStart - startDif * k
                    end = fromEnd + endDif * k
                    invalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    // Clearing fillAnimation lets getRect fall back to the model range and makes
                    // double tap work again.
                    override fun onAnimationEnd(animation: Animator?) {
                        fillAnimation = null
                        invalidate()
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })
                start()
            }
        }

        fun stop() {
            animator?.cancel()
        }
    }

    private var fillAnimation: PropertyFillAnimation? = null

    /**
     * Grows p to the gap between its nearest neighbours. prevByTime is the largest end before p's
     * end and nextByTime the smallest start after p's start, or 0 and 1 when there is none. For
     * example, neighbours [0.1, 0.2] and [0.7, 0.9] around p = [0.4, 0.5] give p = [0.2, 0.7].
     */
    private fun fillProperty(p: Property<*>) {
        var prevByTime = 0F
        var nextByTime = 1F
        properties.forEach {
            if (it == p) return@forEach
            if (it.end < p.end && prevByTime < it.end) prevByTime = it.end
            if (it.start > p.start && nextByTime > it.start) nextByTime = it.start
        }
        animateProperty(p, prevByTime, nextByTime)
    }

    /**
     * Writes the final range into p at once, then animates only the drawn range from the old
     * values.
     */
    fun animateProperty(p: Property<*>, start: Float, end: Float) {
        val fromStart = p.start
        val fromEnd = p.end
        p.start = start
        p.end = end
        val animation = PropertyFillAnimation(p)
        fillAnimation = animation
        animation.animate(fromStart, fromEnd)
    }

    fun onDouble(x: Float, y: Float) {
        if (!handleTouchClose(x, y)) {
            findProperty(x, y)?.let {
                // Ignored while a fill animation runs, so a new fill never starts from a
                // half-drawn range.
                if (fillAnimation == null) {
                    fillProperty(it)
                    changeListener?.onDouble(it)
                }
            }
        }
    }

    fun onLongPress(x: Float, y: Float) {
        if (handleTouchClose(x, y)) return
        findProperty(x, y)?.let {
            // Blocks the parent from intercepting, so scrolling does not take over the drag.
            intercept(false)
            currentAction = Action.Move
            // The anchor is the fraction under the finger; onMove measures the shift from it.
            movePercentAnchor = toPercent(x)
            propertyAction = it
            startMove = it.start
            endMove = it.end
            subscribeEdge()
            // Selecting is needed, as onMove only shifts a property in Move mode when it is the
            // selected one.
            setSelected(it, true)
        }
    }

    interface EdgeListener {
        fun onEdgeStart()
        fun onEdge(scrollDx: Float)
        fun onEdgeEnd()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        val y = ev.y

        // Actions other than down, move, up and cancel return false without reaching the gesture
        // detector.
        return when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                firstTouch.set(x, y)
                lastTouch.set(x, y)
                onDown(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                onMove(x, y)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Up and cancel end edge scrolling, let the parent intercept again and commit the
                // drag.
                unsubscribeEdge()
                intercept(true)
                onUp()
            }
            else -> return false
        }.also {
            gestureDetectorCompat.onTouchEvent(ev)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unsubscribeEdge()
        // Stopping the animator and the edge loop here keeps neither running after detach.
        fillAnimation?.stop()
        fillAnimation = null
    }

    /**
     * Passing false stops the parent from intercepting touches; passing true lets it intercept
     * again.
     */
    private fun intercept(disallowIntercept: Boolean) {
        parent?.requestDisallowInterceptTouchEvent(!disallowIntercept)
    }

    private fun isScroll(): Boolean {
        val recycler = parent as? RecyclerView
        val scroll = recycler?.scrollState
        // A parent that is not a RecyclerView yields null here and counts as scrolling, so taps
        // and long presses are then ignored.
        return scroll == RecyclerView.SCROLL_STATE_DRAGGING || scroll == RecyclerView.SCROLL_STATE_SETTLING || scroll == null
    }

    private var movePercentAnchor = 0f

    private fun onMove(x: Float, y: Float): Boolean {
        val movePercent = toPercent(x)
        val currentProperty = propertyAction

        // Shift in fractions since the anchor. Only Move uses it; Start and End follow the
        // absolute touch fraction.
        val dxPercent = movePercent - movePercentAnchor
        lastTouch.set(x, y)

        if (currentProperty != null) {
            // Nearest neighbour limits, found the same way as in fillProperty.
            var prevByTime = 0F
            var nextByTime = 1F
            properties.forEach {
                if (it == currentProperty) return@forEach
                if (it.end < currentProperty.end && prevByTime < it.end) prevByTime = it.end
                if (it.start > currentProperty.start && nextByTime > it.start) nextByTime = it.start
            }
            val xStart: Float = currentProperty.start
            val xEnd: Float = currentProperty.end
            val minPercent = toPercentDx(draw.propertyMinWidth)
            // A property already narrower than the minimum uses its own width as the limit instead
            // of being pushed wider.
            val minWidth = minPercent.coerceAtMost(xEnd - xStart)
            // For a TrackProperty, the reach is also capped by (1 - trackStart) * scaleVideo.
            val propertyMax = if (currentProperty is TrackProperty) {
                currentProperty.run { maxRange.coerceAtMost((1 - trackStart) * scaleVideo) }
            } else {
                currentProperty.maxRange
            }
            when (currentAction) {
                Action.Move -> {
                    val editProperty = propertySelect
                    if (editProperty != null && currentProperty == editProperty) {
                        val startBefore = currentProperty.start
                        move(currentProperty, dxPercent, prevByTime, nextByTime)
                        val delta = currentProperty.start - startBefore
                        // The anchor moves only by the shift actually applied. When clamping stops
                        // the property, the unused part of dxPercent stays pending until the
                        // finger comes back.
                        movePercentAnchor += delta
                    }
                }
                Action.Start -> {
                    // maxPx is the earliest start the maximum range allows. For example, xEnd 0.6,
                    // propertyMax 0.3 and prevByTime 0.2 give a floor of 0.3, so a touch at 0.1
                    // sets start to 0.3. The ceiling xEnd - minWidth keeps at least minWidth.
                    val maxPx = (xEnd - propertyMax).coerceAtLeast(0f)
                    val prevPx = if (prevByTime < maxPx) maxPx else prevByTime
                    currentProperty.start = (xEnd - minWidth).coerceAtMost(movePercent.coerceAtLeast(prevPx))
                }
                Action.End -> {
                    // Mirror of Start: end is capped by the smaller of the next neighbour and
                    // xStart + propertyMax (at most 1), and floored at xStart + minWidth.
                    val maxPx = (xStart + propertyMax).coerceAtMost(1f)
                    val nextPx = if (nextByTime > maxPx) maxPx else nextByTime
                    currentProperty.end = (xStart + minWidth).coerceAtLeast(movePercent.coerceAtMost(nextPx))
                }
                Action.None -> {
                }
            }
            invalidate()
            return true
        }
        return false
    }

    /**
     * Keeps the width and clamps start into [min, max - width]. If the gap is narrower than the
     * width, the upper clamp wins, so start can fall below min.
     */
    fun move(p: Property<*>, dx: Float, min: Float, max: Float) {
        val width = p.end - p.start
        val start = (p.start + dx).coerceAtLeast(min).coerceAtMost(max - width)
        p.start = start
        p.end = (width + start).coerceAtLeast(0f)
    }

    private fun isSelected(p: Property<*>?) = p != null && p == propertySelect

    /**
     * Only a property in the current list can be selected; anything else clears the selection.
     * onSelect fires on a change, or always when withFireEvent is true.
     */
    fun setSelected(p: Property<*>?, withFireEvent: Boolean = false) {
        val old = propertySelect
        propertySelect = when {
            p != null && properties.contains(p) -> p.also { invalidate() }
            else -> null
        }
        val changed = old != propertySelect
        if (changed) invalidate()
        if (changed || withFireEvent) changeListener?.onSelect(propertySelect)
    }

    /**
     * Finds the property at or nearest the touch and reports it with onHandles. A touch within
     * handleZoneWidth of either edge of a property that is not selected starts a resize: right of
     * centre picks End, left picks Start, and edge scrolling begins. Any other touch clears the
     * action and redraws.
     */
    private fun onDown(x: Float, y: Float): Boolean {
        findNearProperty(x, y)?.let {
            changeListener?.onHandles(it)
            draw.run {
                val iconRect = getRect(it)
                val start = iconRect.left - handleZoneWidth
                val startX = iconRect.left + handleZoneWidth
                val end = iconRect.right - handleZoneWidth
                val endX = iconRect.right + handleZoneWidth
                if (!isSelected(it) && (x in start..startX || x in end..endX)) {
                    intercept(false)
                    currentAction = if (x - iconRect.centerX() > 0) Action.End else Action.Start
                    startMove = it.start
                    endMove = it.end
                    propertyAction = it
                    subscribeEdge()
                    return true
                } else {
                    currentAction = Action.None
                    unsubscribeEdge()
                    this@PropertiesView.invalidate()
                }
            }
        }
        return true
    }

    /**
     * Reports onChange only when a drag was active and the range differs from its start-of-drag
     * values, then clears the drag state.
     */
    private fun onUp(): Boolean {
        if (currentAction != Action.None) {
            propertyAction?.let {
                if (it.start != startMove || it.end != endMove) changeListener?.onChange(it)
            }
        }
        currentAction = Action.None
        propertyAction = null
        return true
    }

    /**
     * Hit box centred on the selected property's top right corner, reaching closeSize / 2 +
     * clickPadding in each direction. A hit reports onRemove and consumes the tap.
     */
    private fun handleTouchClose(x: Float, y: Float): Boolean {
        propertySelect?.also {
            val rect = getRect(it)

            val clickOffset = draw.closeSize / 2 + draw.clickPadding

            val top = rect.top - clickOffset
            val right = rect.right
            val hitRight = rect.right + clickOffset
            val hitBottom = rect.top + clickOffset

            if (x >= right - clickOffset && x <= hitRight && y >= top && y <= hitBottom) {
                changeListener?.onRemove(it)
                return true
            }
        }
        return false
    }

    /**
     * Only the first property, and only if it is a TrackProperty, has a settings hit box. The box
     * sits left of the property and ends settingsPadding before its left edge. It reaches
     * clickOffset beyond the icon upward and leftward only.
     */
    private fun handleTouchSettings(x: Float, y: Float): Boolean {
        properties.firstOrNull()?.let {
            (it as? TrackProperty)?.also {
                val rect = getRect(it)

                val clickOffset = draw.settingsSize / 2 + draw.clickPadding

                val left = rect.left - draw.settingsPadding - draw.settingsSize - clickOffset
                val top = rect.centerY() - draw.settingsSize / 2 - clickOffset
                val right = left + clickOffset + draw.settingsSize
                val bottom = top + clickOffset + draw.settingsSize

                if (x >= left && x <= right && y >= top && y <= bottom) {
                    changeListener?.onSettings(it)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the first property in list order whose rect contains the point.
     */
    private fun findProperty(x: Float, y: Float): Property<*>? {
        properties.forEach {
            if (getRect(it).contains(x, y)) return it
        }
        return null
    }

    /**
     * Touches outside the row's height return null. A property containing the touch wins at once;
     * otherwise, the property whose left or right edge is closest within handleZoneWidth is
     * returned.
     */
    private fun findNearProperty(x: Float, y: Float): Property<*>? {
        if (y <= propertyRect.top || y >= propertyRect.bottom) return null
        var nearProperty: Property<*>? = null
        var minDistance = 0f
        properties.forEach {
            val rect = getRect(it)
            if (rect.contains(x, y)) return it
            if (x in (rect.left - draw.handleZoneWidth)..(rect.left + draw.handleZoneWidth)) {
                val distance = abs(rect.left - x)
                if (nearProperty == null || distance < minDistance) {
                    nearProperty = it
                    minDistance = distance
                }
            }
            if (x in (rect.right - draw.handleZoneWidth)..(rect.right + draw.handleZoneWidth)) {
                val distance = abs(rect.right - x)
                if (nearProperty == null || distance < minDistance) {
                    nearProperty = it
                    minDistance = distance
                }
            }
        }
        return nearProperty
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The selected property is drawn last, so it sits on top of any overlap.
        properties.forEach {
            if (it != propertySelect) drawProperty(canvas, it)
        }
        propertySelect?.also { drawProperty(canvas, it) }
    }

    /**
     * Maps a fraction to screen x as bound.left + contentWidth * percent + offsetX; toPercent
     * below is its inverse.
     */
    private fun toPx(percent: Float) = bound.left + toWidth(percent) + this.offsetX

    private fun toPercent(px: Float) = (px - bound.left - this.offsetX) / _contentWidth

    private fun toWidth(percent: Float) = _contentWidth * percent

    /**
     * Converts a pixel length to a fraction of the content width; the offsets cancel in the
     * difference.
     */
    private fun toPercentDx(dx: Float) = dx / (toPx(1f) - toPx(0f))

    fun minPercent() = toPercentDx(draw.propertyMinWidth)

    private fun getRect(p: Property<*>): RectF {
        // A property under a fill animation is drawn with its animated range instead of its model
        // range.
        fillAnimation?.also {
            if (it.target == p) {
                propertyRect.apply {
                    left = toPx(it.start)
                    right = left + toWidth(it.end - it.start)
                }
                return propertyRect
            }
        }
        propertyRect.apply {
            left = toPx(p.start)
            right = left + toWidth(p.end - p.start)
        }
        return propertyRect
    }

    private fun drawProperty(canvas: Canvas, property: Property<*>) {
        val rect = getRect(property)
        draw.draw(canvas, bound, rect, property, isSelected(property))
    }

    // called periodically while a property is dragged; asks for scrolling when the touch is near an edge
    private val edgeMessageListener: () -> Unit = listener@{
        val property = propertyAction
        if (currentAction == Action.None || property == null) {
            unsubscribeEdge()
        } else if (lastTouch.x in bound.left..bound.right) {
            // Strength runs from -1 at bound's left edge to 0 at edgeWidth inside it, and from 0
            // to 1 toward the right edge. For example, with edgeWidth 40 dp, a touch 10 dp from
            // the left gives -(-10 / 40 + 1) = -0.75; times scrollPeriodWidth 6 dp, that scrolls
            // -4.5 dp per tick.
            var edge = when {
                lastTouch.x < bound.left + edgeWidth -> -(((bound.left - lastTouch.x) / edgeWidth) + 1f)
                lastTouch.x > bound.right - edgeWidth -> ((lastTouch.x - (bound.right - edgeWidth)) / edgeWidth)
                else -> 0f
            }
            edge *= scrollPeriodWidth

            var prevByTime = 0F
            var nextByTime = 1F
            properties.forEach {
                if (it == property) return@forEach
                if (it.end < property.end && prevByTime < it.end) prevByTime = it.end
                if (it.start > property.start && nextByTime > it.start) nextByTime = it.start
            }
            // When resizing the start, the property's own end is the right limit; with no
            // neighbour before it, scrolling left is always requested.
            if (currentAction == Action.Start) {
                nextByTime = property.end
                if ((prevByTime == 0f) && edge < 0f) {
                    edgeListener?.onEdge(edge)
                    return@listener
                }
            }
            // When resizing the end, the property's own start is the left limit; with no neighbour
            // after it, scrolling right is always requested.
            if (currentAction == Action.End) {
                prevByTime = property.start
                if ((nextByTime == 1f) && edge > 0f) {
                    edgeListener?.onEdge(edge)
                    return@listener
                }
            }
            // A moved property scrolls freely toward whichever side has no neighbour.
            if (currentAction == Action.Move) {
                if ((prevByTime == 0f) && edge < 0f) {
                    edgeListener?.onEdge(edge)
                    return@listener
                }
                if ((nextByTime == 1f) && edge > 0f) {
                    edgeListener?.onEdge(edge)
                    return@listener
                }
            }

            // Otherwise, a scroll is requested only while the shifted touch stays between the
            // neighbour limits widened by propertyMinWidth.
            val pixelPrevTime = toPx(prevByTime) - draw.propertyMinWidth
            val pixelNextTime = toPx(nextByTime) + draw.propertyMinWidth
            val nextTouchX = lastTouch.x + edge
            if (nextTouchX in pixelPrevTime..pixelNextTime) {
                edgeListener?.onEdge(edge)
            }
        }
    }


    /**
     * Installing the listener starts the tick loop; the check keeps onEdgeStart from firing twice
     * during one drag.
     */
    private fun subscribeEdge() {
        if (edgeHandler.listener != edgeMessageListener) {
            edgeHandler.listener = edgeMessageListener
            edgeListener?.onEdgeStart()
        }
    }

    /**
     * Clearing the listener removes any pending tick; onEdgeEnd fires only if a loop was running.
     */
    private fun unsubscribeEdge() {
        if (edgeHandler.listener != null) {
            edgeHandler.listener = null
            edgeListener?.onEdgeEnd()
        }
    }

    /**
     * Runs listener about every updateInterval ms on the looper of the thread that constructs it.
     * Each tick schedules the next one until listener becomes null.
     */
    class EdgeHandler(private val updateInterval: Long = DEFAULT_INTERVAL) : Handler() {

        var listener: (() -> Unit)? = null
            set(value) {
                field = value
                nextMessage()
            }

        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPDATE_EDGE) {
                listener?.invoke()
                nextMessage()
            }
        }

        private fun canSend() = listener != null

        private fun nextMessage() {
            if (canSend()) sendMessage() else clearQuery()
        }

        private fun clearQuery() = removeMessages(MSG_UPDATE_EDGE)

        private fun sendMessage() {
            // Changing the listener mid-tick also calls nextMessage; this check keeps a second
            // tick from being queued.
            if (!hasMessages(MSG_UPDATE_EDGE)) {
                sendMessageDelayed(obtainMessage(MSG_UPDATE_EDGE), updateInterval)
            }
        }

        companion object {
            const val DEFAULT_INTERVAL = 16L
            private const val MSG_UPDATE_EDGE = 1025
        }
    }

    /**
     * offsetX = cursorOffset - x, so with a 1080 px display, scroll 200 puts fraction 0 at
     * bound.left + 340. Replaying the last move lets a dragged property follow the content under a
     * still finger.
     */
    override fun setOffsetScroll(x: Int) {
        setOffsetX(cursorOffset - x)
        onMove(lastTouch.x, lastTouch.y)
    }

    /**
     * Skips the redraw when the width is unchanged.
     */
    override fun setContentWidth(width: Int) {
        if (_contentWidth != width) {
            _contentWidth = width
            invalidate()
        }
    }
}
