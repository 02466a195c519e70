/*
 * A horizontal gradient strip drawn as a rounded rectangle, which can be asked for the color at a
 * given fraction of its width. Each layout rebuilds the gradient shader and the shape for the new
 * size, then clears the saved-bitmap flag. The next draw paints the strip on screen and, once per
 * layout, into an offscreen bitmap. getColor reads pixels from that bitmap, so it gives real
 * colors only after at least one draw.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.lordevio.ui.base.extensions.getDp

class CollageColorChooseCanvas @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Set up in initPaint from init, so these lateinit fields are ready before any layout or draw.
     */
    lateinit var paint: Paint
    lateinit var colors: IntArray
    lateinit var positions: FloatArray
    var shape: RectF? = null
    val radius = getDp(8f)

    var bitmapSaved = false
    var bitmap: Bitmap? = null

    init {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL

        // The eleven colors pair by index with the eleven positions below. LinearGradient needs
        // both arrays to be the same length, with positions rising from 0 to 1.
        colors = IntArray(11)
        positions = FloatArray(11)

        colors[10] = Color.parseColor("#FFFFFF")
        colors[9] = Color.parseColor("#FE4304")
        colors[8] = Color.parseColor("#FD7407")
        colors[7] = Color.parseColor("#FBED0F")
        colors[6] = Color.parseColor("#48F916")
        colors[5] = Color.parseColor("#37F96D")
        colors[4] = Color.parseColor("#20FADB")
        colors[3] = Color.parseColor("#787CFA")
        colors[2] = Color.parseColor("#AC92BE")
        colors[1] = Color.parseColor("#FF4A4A")
        colors[0] = Color.parseColor("#181818")

        positions[0] = 0.0f
        positions[1] = 0.07f
        positions[2] = 0.13f
        positions[3] = 0.29f
        positions[4] = 0.41f
        positions[5] = 0.47f
        positions[6] = 0.55f
        positions[7] = 0.67f
        positions[8] = 0.78f
        positions[9] = 0.85f
        positions[10] = 1.0f
    }

    /**
     * Get color in 0f..1f x position
     */
    fun getColor(pos: Float): Int {
        // The fraction becomes a pixel column, read on the bitmap's middle row. With width 300 and
        // pos 0.5, column 150 is read. Column 0 gives black, and any column at or past the bitmap
        // width gives white. Black is also returned before the first draw, while there is no
        // bitmap.
        return bitmap?.let { bitmap ->
            if (pos.xAxis() == 0) {
                Color.BLACK
            } else if (pos.xAxis() < bitmap.width) {
                bitmap.getPixel(pos.xAxis(), bitmap.height / 2)
            } else {
                Color.WHITE
            }
        } ?: Color.BLACK
    }

    /**
     * Scales by the view's current width and truncates toward zero, so 0.999 of 300 gives column
     * 299.
     */
    private fun Float.xAxis() = (this * width).toInt()

    private fun initGradient() {
        val width = width.toFloat()
        val height = height.toFloat()
        val mirror = Shader.TileMode.MIRROR
        // The gradient runs from x 0 to the full width along the top edge, so its color depends
        // only on x.
        paint.shader = LinearGradient(0f, 0f, width, 0f, colors, positions, mirror)
        shape = RectF(0f, 0f, width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The shader spans the view width, so it is rebuilt on every layout after the size is
        // known, and the sampled bitmap with it.
        initGradient()
        // Forces onDraw to capture a new bitmap that matches the new size and shader.
        bitmapSaved = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        shape?.let {
            canvas.drawRoundRect(it, radius, radius, paint)
            // The gradient is copied into an offscreen bitmap once per layout, so getColor can
            // sample it with getPixel.
            if (!bitmapSaved) {
                bitmapSaved = true
                // A new ARGB bitmap of the view's size replaces the old one, and the rounded shape
                // is painted into it with the same paint.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap?.let { bmp ->
                    Canvas(bmp).drawRoundRect(shape!!, radius, radius, paint)
                }
            }
        }
        super.onDraw(canvas)
    }

}
