/*
 * Draws a small preview of a grid layout: a rounded background over the view bound, plus each cell
 * as a rounded rectangle inset by a spacing. The colors for both switch with the selected state.
 * XML attributes can override the default colors, radii and spacing before the paints are created.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.annotation.Px

import com.lordevio.ui.base.extensions.getDp

import editor.video.motion.fast.slow.R

class GridPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseGridView(context, attrs, defStyleAttr) {

    @Px
    private var shapeRadius = getDp(2f)

    @Px
    private var shapeRadiusBig = getDp(4f)

    @Px
    private var shapeSpacing = getDp(4f)

    private var shapeColorSelected = Color.BLACK
    private var shapeColor = Color.BLACK
    private var backColorSelected = Color.WHITE
    private var backColor = Color.WHITE

    /**
     * Corner radius of the background, in pixels.
     */
    private var backRadius = getDp(16f)

    private lateinit var backPaint: Paint
    private lateinit var shapePaint: Paint

    init {
        // Attributes must be read before initPaints, which uses shapeColorSelected as the initial
        // shape color.
        initAttributes(context, attrs, defStyleAttr)
        initPaints()
    }

    /**
     * Redraws so the selected or unselected colors take effect at once.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int = 0) {
        // Without attributes, the defaults stay.
        if (attrs != null) {
            val style = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.GridPreviewView,
                defStyleAttr,
                defStyleRes
            )

            try {
                backColorSelected = style.getColor(R.styleable.GridPreviewView_backColorSelected, backColorSelected)
                backColor = style.getColor(R.styleable.GridPreviewView_backColor, backColor)

                shapeColorSelected =
                    style.getColor(R.styleable.GridPreviewView_shapeColorSelected, shapeColorSelected)
                shapeColor = style.getColor(R.styleable.GridPreviewView_shapeColor, shapeColor)

                // getDimension resolves dimension values to pixels, matching the pixel defaults
                // from getDp.
                backRadius = style.getDimension(R.styleable.GridPreviewView_backRadius, backRadius)
                shapeRadius = style.getDimension(R.styleable.GridPreviewView_shapeRadius, shapeRadius)
                shapeRadiusBig = style.getDimension(R.styleable.GridPreviewView_shapeRadiusBig, shapeRadiusBig)
                shapeSpacing = style.getDimension(R.styleable.GridPreviewView_shapeSpacing, shapeSpacing)
            } finally {
                // Recycled in finally so the typed array is released even if a read fails.
                style.recycle()
            }
        }
    }

    private fun initPaints() {
        backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            // This gray is replaced on every draw by the color for the current state.
            color = Color.GRAY
        }

        shapePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = shapeColorSelected
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Paint colors are chosen on each draw, so the same two paints serve both states.
        if (isSelected) {
            backPaint.color = backColorSelected
        } else {
            backPaint.color = backColor
        }

        canvas.drawRoundRect(bound, backRadius, backRadius, backPaint)
        cells?.forEach {
            if (isSelected) {
                shapePaint.color = shapeColorSelected
            } else {
                shapePaint.color = shapeColor
            }
            canvas.drawRoundRect(it, shapeRadius, shapeRadius, shapePaint)
        }
    }

    override fun mapShape(dest: RectF, src: RectF) {
        super.mapShape(dest, src)
        // Shrinks each cell on all sides. For example, a 100 px square with 8 px spacing becomes
        // 84 px wide and high, leaving 16 px between two cells that share an edge.
        dest.inset(shapeSpacing, shapeSpacing)
    }
}
