/*
 * Shows one collage cell's image, scaled to cover the view and clipped to a rounded rectangle
 * through an offscreen layer. The view hands itself to ZoomManager both as the gesture listener
 * and as the value source. Zoom and pan callbacks write scale and offsets into the current
 * CellModel, not into view fields, so they stay with the cell and are read back through the
 * overridden getters. After each change, checkHitOffset clamps the offsets so the scaled image
 * still fills the bounds, and then the view redraws.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.intoCallback
import com.lordevio.ui.collage.CollageUtils
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.touches.ValuesDelegate
import com.lordevio.ui.collage.widget.touches.ZoomListener
import com.lordevio.ui.collage.widget.touches.ZoomManager
import stop.motion.app.R
import kotlin.math.max
import kotlin.math.min

class CollageImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ZoomListener, ValuesDelegate {

    /**
     * SCALE_MIN and SCALE_MAX are passed to ZoomManager as its zoom limits, and the DEFAULT values
     * are what the getters return while no model is set.
     */
    companion object {
        const val DEFAULT_SCALE = 1f
        const val DEFAULT_OX = 0f
        const val DEFAULT_OY = 0f
        const val SCALE_MIN = 1f
        const val SCALE_MAX = 4f
    }

    var loadCallback: ((Bitmap) -> Unit)? = null

    private var model: CellModel? = null

    /**
     * A finished load is delivered only if this exact model instance is still current, so a slow
     * load for an earlier cell cannot replace a newer bitmap. Until the new load arrives, the
     * previous bitmap stays on screen. Passing null clears the bitmap, so isReady fails and
     * nothing is drawn.
     */
    fun setModel(model: CellModel?) {
        this.model = model
        if (model != null) {
            if (!debug) {
                loadCallback = {
                    bitmap = it
                    resetZoom()
                }
                val options = RequestOptions()
                Glide
                    .with(context)
                    .asBitmap()
                    .load(model.item.uri)
                    .apply(options)
                    .intoCallback { if (this.model === model) loadCallback?.invoke(it) }
            }
        } else {
            loadCallback = null
            bitmap = null
        }
    }

    /**
     * When true, setModel loads nothing and onSizeChanged fills in a generated test bitmap.
     */
    private var debug = false

    private var bitmap: Bitmap? = null
    /**
     * Allowed range for offsetX (left..right) and offsetY (top..bottom), always symmetric around
     * zero.
     */
    private val hitBound = RectF()

    /**
     * While editing, the touch listener is removed so gestures stop, and onDraw adds the shadow
     * overlay.
     */
    var isEditing: Boolean = false
        set(value) {
            field = value
            updateTouchListeners()
            invalidate()
        }
    var cornerRadius: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Only this paint's coverage matters, because it marks the rounded shape. The bitmap drawn
     * over it with SRC_IN replaces the red wherever it lands.
     */
    private val paintDst = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
    }

    private val paintSrc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    private val shadowColor = ContextCompat.getColor(context, R.color.collage_block_shadow)

    private val paintShadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = shadowColor
    }

    /**
     * Whole view area. It stays empty until the first size change, which keeps isReady false.
     */
    private val bound = RectF()
    private val zoomManager = ZoomManager(context, this, this, SCALE_MIN, SCALE_MAX)

    init {
        updateTouchListeners()
    }

    override val scale: Float get() = model?.scale ?: DEFAULT_SCALE

    /**
     * With no model set, the setters silently do nothing.
     */
    fun setScale(value: Float) {
        model?.scale = value
    }

    override val offsetX: Float get() = model?.offsetX ?: DEFAULT_OX

    fun setOffsetX(value: Float) {
        model?.offsetX = value
    }

    override val offsetY: Float get() = model?.offsetY ?: DEFAULT_OY

    fun setOffsetY(value: Float) {
        model?.offsetY = value
    }

    private fun updateTouchListeners() {
        if (isEditing) {
            setOnTouchListener(null)
        } else {
            setOnTouchListener(zoomManager)
        }
    }

    override fun onZoom(scale: Float) {
        // Zooming out shrinks the allowed offset range, so the offsets are re-clamped after every
        // change of scale.
        if (this.scale != scale) {
            setScale(scale)
            checkHitOffset()
            invalidate()
        }
    }

    override fun onTranslation(x: Float, y: Float) {
        if (x == 0f && y == 0f) return

        // Drag deltas are added to the stored offsets before clamping, and they are dropped until
        // both a bitmap and a size exist.
        if (isReady()) {
            setOffsetX(offsetX + x)
            setOffsetY(offsetY + y)
            checkHitOffset()
            invalidate()
        }
    }

    private fun hitOffset() {
        setOffsetX(max(hitBound.left, min(hitBound.right, offsetX)))
        setOffsetY(max(hitBound.top, min(hitBound.bottom, offsetY)))
    }

    private fun checkHitOffset() {
        if (isReady()) {
            val bitmap = this.bitmap!!

            // Cover fit: the larger ratio makes the bitmap fill both sides. Example: bound 300x300
            // and bitmap 600x400 give max(0.5, 0.75) = 0.75, a 450x300 image at scale 1, and so dx
            // = 75 and dy = 0. offsetX may then move within -75..75, while offsetY is held at 0.
            val baseScale = max(
                bound.width() / bitmap.width.toFloat(),
                bound.height() / bitmap.height.toFloat()
            )

            val sfw = bitmap.width * baseScale * scale
            val sfh = bitmap.height * baseScale * scale

            val dx = (sfw - bound.width()) / 2
            val dy = (sfh - bound.height()) / 2

            hitBound.set(-dx, -dy, dx, dy)
            hitOffset()
        }
    }

    private fun isReady(): Boolean {
        return bitmap != null && !bound.isEmpty
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isReady()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The offscreen layer makes SRC_IN combine against the mask alone rather than
                // against whatever is already drawn beneath the view.
                canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            } else {
                @Suppress("DEPRECATION")
                canvas.saveLayer(
                    0f, 0f, width.toFloat(), height.toFloat(),
                    null, Canvas.ALL_SAVE_FLAG
                )
            }

            val bitmap = this.bitmap!!

            canvas.drawARGB(0, 0, 0, 0)
            canvas.drawRoundRect(bound, cornerRadius, cornerRadius, paintDst)

            val saveCount = canvas.save()

            val baseScale = max(
                bound.width() / bitmap.width.toFloat(),
                bound.height() / bitmap.height.toFloat()
            )

            val sfw = bitmap.width * baseScale * scale
            val sfh = bitmap.height * baseScale * scale

            val s = baseScale * scale
            val dx = (sfw - bound.width()) / 2
            val dy = (sfh - bound.height()) / 2
            // Shifting by -dx/-dy centers the oversized image on the bounds, and the user offset
            // then moves it. In the example above, the call becomes translate(-75 + offsetX, 0).
            // Because the scale comes after the translate, offsets stay in view pixels.
            canvas.translate(-dx + offsetX, -dy + offsetY)
            canvas.scale(s, s)

            canvas.drawBitmap(bitmap, 0f, 0f, paintSrc)
            // The transform is undone here so the shadow is drawn in view coordinates.
            canvas.restoreToCount(saveCount)

            if (isEditing) {
                // paintShadow has no xfermode, so it tints the whole rounded area on top of the
                // image.
                canvas.drawRoundRect(bound, cornerRadius, cornerRadius, paintShadow)
            }
            // Composites the layer saved above.
            canvas.restore()
        }
    }

    /**
     * Scale and offsets are kept as they are; this only re-clamps them and redraws.
     */
    private fun resetZoom() {
        checkHitOffset()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The covered size depends on the bounds, so the offsets are clamped again whenever the
        // view resizes.
        bound.set(0f, 0f, width.toFloat(), height.toFloat())
        checkHitOffset()

        if (debug && bitmap == null) {
            // The test bitmap is five view-widths wide and three view-heights tall.
            bitmap = CollageUtils.testBitmap(
                bound.width().toInt() * 5,
                bound.height().toInt() * 3,
                5,
                3
            )
            resetZoom()
        }
    }
}
