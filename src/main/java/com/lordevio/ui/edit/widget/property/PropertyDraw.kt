/*
 * Draws one timeline block for an editing property onto a Canvas: a rounded body coloured by
 * property kind, then a clipped layer of label, image, audio waveform lines and drag handles.
 * `draw` is the entry point and dispatches on the property's runtime type to the private helpers,
 * which all share a few mutable Paint objects and set the attributes they need on each call.
 * `onLayout` must run before any draw, since it alone sets the vertical extent of the shared
 * handle rectangle. Images load asynchronously through Glide, and the result is reported through
 * `invalidateListener` so the host view can redraw.
 */
package com.lordevio.ui.edit.widget.property

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withClip
import androidx.core.graphics.withTranslation

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.intoCallback
import com.lordevio.ui.base.extensions.dimen
import com.lordevio.ui.base.extensions.getDp
import com.lordevio.ui.base.extensions.getSp
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.SpeedType
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.audio.lines.AudioPreviewManager

import java.text.NumberFormat
import java.util.Locale

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round
import kotlin.math.roundToInt

import stop.motion.app.R

class PropertyDraw(val context: Context, private val propertyHeight: Float) {

    /**
     * Called whenever the loaded image bitmap changes, so the owning view can schedule a redraw.
     */
    var invalidateListener: (() -> Unit)? = null
    /**
     * When set, speed blocks show the tutorial hint text instead of their numeric value.
     */
    var isTutorial: Boolean = false
    /**
     * When set, `drawHandles` reports the inner edges of the two handles through
     * `tutorialArrowListener`.
     */
    var isTutorialHandles: Boolean = false

    //Draw body
    private val bodyPaint = Paint(ANTI_ALIAS_FLAG)
    private val bodyRadius = getDp(4f)

    //Draw stroke
    private val strokePaint = Paint(ANTI_ALIAS_FLAG)
    private val strokeWidth = getDp(2f)

    //Draw text
    private val textPaint = TextPaint(ANTI_ALIAS_FLAG)
    /**
     * Filled once in init after the typeface and size are set; both text helpers use it to centre
     * the baseline.
     */
    private val textFontMetrics = Paint.FontMetrics()

    //Draw handle
    private val handlePaint = Paint(ANTI_ALIAS_FLAG)
    /**
     * Top and bottom come only from `onLayout`; the draw helpers rewrite left and right for each
     * handle.
     */
    private val handleRect = RectF()
    private val handleWidth = getDp(4f)
    private val handleHeight = getDp(16f)
    private val handlePadding = getDp(4f)
    private val handleRadius = getDp(2f)
    /**
     * Horizontal space taken by one handle with padding on both sides: 4 + 4 + 4 = 12dp.
     */
    val handleZoneWidth = handleWidth + handlePadding + handlePadding
    /**
     * Two handle zones, 24dp, so a block at this width still fits both handles.
     */
    val propertyMinWidth = handleZoneWidth * 2

    //Text padding
    private val textPadding = getDp(8f)

    //Draw closeIcon
    val closeSize = getDp(12)
    val clickPadding = getDp(5)
    private val closeDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.v2_edit_sector_ic_close
    )!!.apply {
        setBounds(0, 0, closeSize, closeSize)
    }

    //Track settings
    val settingsSize = getDp(24)
    /**
     * Gap between the settings icon and the left edge of a track block, which the icon sits
     * outside of.
     */
    val settingsPadding = dimen(context, R.dimen.medium)
    private val settingDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.v2_ic_tools_setting
    )!!.apply {
        setBounds(0, 0, settingsSize, settingsSize)
    }

    //Image
    private var imageBitmap: Bitmap? = null
    private val imageSize = getDp(24)
    private val imagePadding = getDp(8)
    private val imageOptions = RequestOptions()
            .override(imageSize, imageSize)
            .centerInside()
    private val hintText = context.getString(R.string.tutorial_panel_effect_add)

    //Gradients
    private val colorSpeedFast = ContextCompat.getColor(context, R.color.edit_property_fast)
    private val colorSpeedSlow = ContextCompat.getColor(context, R.color.edit_property_slow)

    private val colorTextStart = ContextCompat.getColor(context, R.color.edit_property_text_start)
    private val colorTextEnd = ContextCompat.getColor(context, R.color.edit_property_text_end)

    private val colorTrackStart = ContextCompat.getColor(context, R.color.edit_property_track_start)
    private val colorTrackEnd = ContextCompat.getColor(context, R.color.edit_property_track_end)

    private val colorRecordStart = ContextCompat.getColor(context, R.color.record_gradient_start)
    private val colorRecordEnd = ContextCompat.getColor(context, R.color.record_gradient_end)

    private val colorRecordLineStart = ContextCompat.getColor(context, R.color.record_bar_gradient_start)
    private val colorRecordLineEnd = ContextCompat.getColor(context, R.color.record_bar_gradient_end)

    private val colorTrackLine = ContextCompat.getColor(context, R.color.edit_property_track_line)

    private val colorStickerStart = ContextCompat.getColor(context, R.color.edit_property_sticker_start)
    private val colorStickerEnd = ContextCompat.getColor(context, R.color.edit_property_sticker_end)

    private val colorFilterStart = ContextCompat.getColor(context, R.color.edit_property_filter_start)
    private val colorFilterEnd = ContextCompat.getColor(context, R.color.edit_property_filter_end)

    private val colorFrameStart = ContextCompat.getColor(context, R.color.edit_property_sticker_start)
    private val colorFrameEnd = ContextCompat.getColor(context, R.color.edit_property_sticker_end)

    /**
     * Each gradient runs vertically from y 0 to `propertyHeight` in the canvas space current at
     * draw time and clamps beyond that range.
     */
    private val gradientText = createGradient(colorTextStart, colorTextEnd)
    private val gradientTrack = createGradient(colorTrackStart, colorTrackEnd)
    private val gradientRecord = createGradient(colorRecordStart, colorRecordEnd)
    private val gradientRecordLine = createGradient(colorRecordLineStart, colorRecordLineEnd)
    private val gradientSticker = createGradient(colorStickerStart, colorStickerEnd)
    private val gradientFilter = createGradient(colorFilterStart, colorFilterEnd)
    private val gradientFrame = createGradient(colorFrameStart, colorFrameEnd)

    //Speed
    private val speedFormat = NumberFormat.getInstance(Locale.ENGLISH).apply {
        // English locale fixes the decimal separator to a dot; at most two fraction digits, so 1.5
        // prints as "1.5" and 0.333 as "0.33".
        maximumFractionDigits = 2
    }

    //Track
    private val trackLineWidth = dimen(context, R.dimen.edit_track_width_amplitude)
    /**
     * Track line paints use a stroke width of 1 because `drawTrackLines` scales the canvas, so the
     * width is in sample units.
     */
    private val trackLinePaint = Paint()
    private val recordLinePaint = Paint()

    //Text widths, measured once the text paint is configured
    private var speedMaxTextWidth: Float
    /**
     * Hint width is measured alongside the speed width from the same configured paint.
     */
    private var hintTextWidth: Float

    /**
     * Receives the right edge of the left handle and the left edge of the right handle, in canvas
     * coordinates.
     */
    var tutorialArrowListener: ((start: Float, end: Float) -> Unit)? = null

    init {
        bodyPaint.style = Paint.Style.FILL

        strokePaint.strokeWidth = strokeWidth
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.WHITE

        trackLinePaint.strokeWidth = 1f
        trackLinePaint.style = Paint.Style.STROKE
        trackLinePaint.color = colorTrackLine

        recordLinePaint.strokeWidth = 1f
        recordLinePaint.style = Paint.Style.STROKE
        recordLinePaint.shader = gradientRecordLine

        handlePaint.style = Paint.Style.FILL
        handlePaint.color = Color.WHITE

        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = getSp(12f)
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
        // Metrics must be read after textSize and typeface are set, otherwise the baseline maths
        // would use default font values.
        textPaint.getFontMetrics(textFontMetrics)

        // Width of the widest expected speed label, passed as a fixed width so the fade of speed
        // text does not change as the value changes.
        speedMaxTextWidth = textPaint.measureText("×9.99")
        hintTextWidth = textPaint.measureText(hintText)
    }

    /**
     * Requests a bitmap sized to fit inside `imageSize` square; once `intoCallback` hands it back,
     * it is stored and a redraw is requested.
     */
    private fun loadImage(image: Any) {
        intoCallback(
                Glide
                        .with(context)
                        .asBitmap()
                        .apply(imageOptions)
                        .load(image)
        ) {
            imageBitmap = it
            invalidate()
        }
    }

    private fun invalidate() {
        invalidateListener?.invoke()
    }

    private fun createGradient(colorStart: Int, colorEnd: Int) =
            LinearGradient(
                    0f, 0f, 0f, propertyHeight,
                    intArrayOf(colorStart, colorEnd),
                    floatArrayOf(.0f, 1f),
                    Shader.TileMode.CLAMP
            )

    /**
     * Reloads only when the new value differs by equality; setting null drops the bitmap and
     * requests a redraw right away.
     */
    var image: Any? = null
        set(value) {
            if (field != value) {
                field = value
                value?.let { loadImage(it) } ?: apply { imageBitmap = null; invalidate() }
            }
        }


    /**
     * Draws one block in rect `r`, skipping it when it is horizontally outside `bound`; body
     * first, then selection stroke and close icon, then clipped content.
     */
    fun draw(canvas: Canvas, bound: RectF, r: RectF, property: Property<*>, isSelected: Boolean) {
        // The close icon overhangs the right edge by half its size, so a block whose right edge is
        // just left of `bound` still draws its icon; for example, with closeSize 12, r.right 95
        // and bound.left 100, 101 is not below 100.
        if (r.right + closeSize / 2 < bound.left || r.left > bound.right) return

        val isSpeed = property is SpeedProperty
        when {
            // Speed is the only kind drawn with a flat colour, whose alpha depends on selection;
            // every other kind uses a gradient at full alpha.
            isSpeed -> {
                val type = (property as SpeedProperty).key
                val color = if (type == SpeedType.Fast) colorSpeedFast else colorSpeedSlow
                drawBody(canvas, r, color, isSelected)
            }
            property is FilterProperty -> drawBody(canvas, r, gradientFilter)
            property is FrameProperty -> drawBody(canvas, r, gradientFrame)
            property is TextProperty -> drawBody(canvas, r, gradientText)
            property is StickerProperty -> drawBody(canvas, r, gradientSticker)
            property is TrackProperty -> property.let {
                if (it.isRecord) {
                    drawBody(canvas, r, gradientRecord)
                    drawTrackLines(canvas, bound, r, it, recordLinePaint)
                } else {
                    drawBody(canvas, r, gradientTrack)
                    drawTrackLines(canvas, bound, r, it)
                }
                // The settings icon for tracks is drawn outside the block, to the left of `r`,
                // before clipping starts.
                drawTrackSettings(canvas, r)
            }
        }

        // Selected blocks get a white outline and close icon instead of handles.
        if (isSelected) {
            drawStroke(canvas, r)
            drawClose(canvas, r)
        }

        // Everything from here is clipped to the block so long labels and images cannot spill
        // outside it.
        canvas.withClip(r) {
            when {
                isSpeed -> {
                    if (isTutorial) {
                        drawCenterText(canvas, hintText, r, speedMaxTextWidth)
                    } else {
                        val speedValue = (property as SpeedProperty).value
                        // Produces labels such as "×2" or "×0.5" from the speed value.
                        drawCenterText(canvas, "×" + speedFormat.format(speedValue), r, speedMaxTextWidth)
                    }
                }
                property is StickerProperty -> {
                    drawImage(canvas, r)
                }
                property is FilterProperty -> {
                    drawImage(canvas, r)
                    drawStartText(canvas, property.key.title(), r)
                }
                property is FrameProperty -> {
                    drawImage(canvas, r)
                    drawStartText(canvas, property.key.title(), r)
                }
                property is TrackProperty -> {
                    drawStartText(canvas, property.name, r)
                }
                property is TextProperty -> {
                    drawStartText(canvas, property.value, r)
                }
            }
            // Handles are omitted on the selected block.
            if (!isSelected) {
                drawHandles(canvas, r)
            }
        }

    }

    /**
     * Sets both colour and alpha on the shared paint; unselected speed blocks are drawn at
     * UNSELECT_ALPHA.
     */
    private fun drawBody(canvas: Canvas, r: RectF, color: Int, isSelected: Boolean) {
        bodyPaint.shader = null
        bodyPaint.color = color
        bodyPaint.alpha = if (isSelected) 255 else UNSELECT_ALPHA
        canvas.drawRoundRect(r, bodyRadius, bodyRadius, bodyPaint)
    }

    private fun drawBody(canvas: Canvas, r: RectF, gradient: LinearGradient) {
        bodyPaint.shader = gradient
        // The colour overload leaves its alpha on the shared paint.
        bodyPaint.alpha = 255
        canvas.drawRoundRect(r, bodyRadius, bodyRadius, bodyPaint)
    }

    /**
     * Places the settings icon `settingsPadding` to the left of the block, vertically centred on
     * it.
     */
    private fun drawTrackSettings(canvas: Canvas, r: RectF) {
        canvas.withTranslation(
                x = r.left - settingsSize - settingsPadding,
                y = r.centerY() - settingsSize / 2
        ) {
            settingDrawable.draw(canvas)
        }
    }

    /**
     * Draws the cached audio preview of a track as line segments, four floats per segment in the
     * layout Canvas.drawLines expects, scaled to the block height.
     */
    private fun drawTrackLines(
            canvas: Canvas,
            bound: RectF,
            r: RectF,
            property: TrackProperty,
            trackPaint: Paint = trackLinePaint
    ) {
        val preview = AudioPreviewManager.get(property.uri) ?: return
        val samples = preview.property ?: return
        // Fewer than four floats cannot form a single segment.
        if (samples.size < 4) return
        // Duration of the track on the timeline, divided by the video scale, added to `trackStart`
        // to find the end fraction, floored at 0.
        val duration = (property.end - property.start) / property.scaleVideo
        val trackStart = property.trackStart
        val trackEnd = max(0f, duration + trackStart)
        // samples.size / 4f is the segment count, and trackStart and trackEnd are scaled by it.
        // For example, 400 floats make 100 segments, so trackStart 0.25 gives startSegment 25 and
        // startIndex 100.
        val startSegment = floor(samples.size / 4f * trackStart)
        // End position rounded to a whole segment, then converted back to a float index.
        val endFloatIndex = round(samples.size / 4f * trackEnd).toInt() * 4
        val floatCount = endFloatIndex - startSegment.toInt() * 4
        val startIndex = startSegment.toInt() * 4
        // `floatCount` is capped so the range starting at `startIndex` never runs past the end of
        // the array.
        val endIndex = kotlin.math.min(floatCount, samples.size - startIndex)
        // Skip the line segments lying outside the visible bound on each side
        val deltaR = if (bound.right < r.right) {
            (((r.right - bound.right) / (trackLineWidth * 2)).toInt() - 1).coerceAtLeast(0)
        } else 0

        // Each segment covers `trackLineWidth * 2` pixels; one segment fewer is skipped than fits
        // the overhang, so the edge stays covered. For example, 20px overhang with trackLineWidth
        // 2 gives 20 / 4 - 1 = 4 segments, or 16 floats.
        val deltaL = if (bound.left > r.left) {
            (((bound.left - r.left) / (trackLineWidth * 2)).toInt() - 1).coerceAtLeast(0)
        } else 0

        // Both offset and count are clamped into the array, so skipping segments on both sides can
        // at most shrink the count to zero.
        val first = between(startIndex + (deltaL * 4), 0, samples.size)
        val count = between(endIndex - (deltaL * 4) - (deltaR * 4), 0, samples.size - first)
        // Nothing is left to draw once the visible range is empty or starts at the array end.
        if (count <= 0 || first == samples.size) return

        canvas.withClip(r.left, r.top, r.right, r.bottom) {
            // Shifts the x of the first segment to `r.left + trackLineWidth` after scaling, and
            // puts y 0.5 on the block's vertical centre.
            canvas.withTranslation(
                    x = r.left - samples[startIndex] * trackLineWidth + trackLineWidth,
                    y = r.centerY() - 0.5f
            ) {
                // Pivot (0, 0.5) keeps sample y 0.5 at the centre while y values spread over the
                // block height minus the corner radii, and x grows by `trackLineWidth` per unit.
                scale(
                        trackLineWidth,
                        r.height() - bodyRadius * 2f,
                        0f,
                        0.5f
                )
                canvas.drawLines(samples,
                        first,
                        count,
                        trackPaint
                )
            }
        }
    }

    /**
     * Places the image just after the left handle zone plus `imagePadding`, vertically centred; a
     * recycled or missing bitmap is skipped.
     */
    private fun drawImage(canvas: Canvas, r: RectF) {
        val x = r.left + handlePadding + handleWidth + imagePadding
        val y = r.top + (r.height() - imageSize) / 2
        imageBitmap?.takeIf { !it.isRecycled }?.let {
            canvas.withTranslation(x, y) {
                canvas.drawBitmap(it, 0f, 0f, null)
            }
        }
    }

    fun drawStroke(canvas: Canvas, r: RectF) {
        canvas.drawRoundRect(r, bodyRadius, bodyRadius, strokePaint)
    }

    /**
     * Centres the close icon on the block's top-right corner.
     */
    fun drawClose(canvas: Canvas, r: RectF) {
        canvas.withTranslation(
                x = r.right - closeSize / 2,
                y = r.top - closeSize / 2
        ) {
            closeDrawable.draw(canvas)
        }
    }

    /**
     * Uses the vertical position set by `onLayout`.
     */
    private fun drawHandles(canvas: Canvas, r: RectF) {
        // Wide blocks get one handle inside each edge; blocks no wider than one handle zone get a
        // single centred handle.
        if (r.width() > handleZoneWidth) {
            handleRect.left = r.left + handlePadding
            handleRect.right = handleRect.left + handleWidth
            canvas.drawRoundRect(handleRect, handleRadius, handleRadius, handlePaint)
            val right = handleRect.right
            handleRect.right = r.right - handlePadding
            handleRect.left = handleRect.right - handleWidth
            canvas.drawRoundRect(handleRect, handleRadius, handleRadius, handlePaint)
            val left = handleRect.left

            // The two inner edges are captured before `handleRect` is reused, then passed on while
            // tutorial handles are active.
            if (isTutorialHandles) {
                tutorialArrowListener?.invoke(right, left)
            }
        } else {
            handleRect.left = r.centerX() - handleWidth / 2
            handleRect.right = r.centerX() + handleWidth / 2
            canvas.drawRoundRect(handleRect, handleRadius, handleRadius, handlePaint)
        }
    }

    private fun drawStartText(canvas: Canvas, text: String, r: RectF) {
        drawStartText(canvas, text, r, textPaint.measureText(text))
    }

    /**
     * Left-aligns `text` after the handle and image insets and fades it when the block is too
     * narrow to show it whole.
     */
    private fun drawStartText(canvas: Canvas, text: String, r: RectF, textWidth: Float) {
        val ascent = abs(textFontMetrics.ascent)
        val descent = abs(textFontMetrics.descent)
        // Baseline that centres the glyph box on the block: with ascent 12 and descent 3 the
        // baseline is centerY + 4.5, so glyphs span centerY - 7.5 to centerY + 7.5.
        val y = r.centerY() + (ascent - descent) / 2f
        // Shadows the field: the image area is reserved only while a bitmap is loaded.
        val imagePadding = if (imageBitmap != null) imagePadding + imageSize else 0

        // `notDrawBoundEnd` is the left inset before the text, and `notDrawBoundStart` the right
        // inset after it.
        val notDrawBoundEnd = handlePadding + handleWidth + imagePadding + textPadding
        val notDrawBoundStart = textPadding + handleWidth + handlePadding
        val notDrawBound = notDrawBoundEnd + notDrawBoundStart
        val allWidth = notDrawBoundEnd + textWidth + notDrawBoundStart

        // Alpha scales with the share of the text width that still fits. For example, insets of
        // 40, text 60 and block width 70 give left 30, width 60, alpha 115.
        if (r.width() < allWidth) {
            val left = max(r.width() - notDrawBound, 0f)
            val width = allWidth - notDrawBound
            textPaint.alpha = ((left / width) * 230).toInt()
        } else {
            // Start-aligned labels reach at most alpha 230, slightly translucent, while centred
            // speed text goes up to 255.
            textPaint.alpha = 230
        }

        // Alignment is set on every call because `drawCenterText` switches the shared paint to
        // CENTER.
        textPaint.textAlign = Paint.Align.LEFT
        canvas.drawText(
                text,
                r.left + notDrawBoundEnd,
                y,
                textPaint
        )
    }

    /**
     * Centres `text` on the block and fades it like `drawStartText`, using the supplied width
     * rather than measuring, with a maximum alpha of 255.
     */
    private fun drawCenterText(canvas: Canvas, text: String, r: RectF, textWidth: Float) {
        val ascent = abs(textFontMetrics.ascent)
        val descent = abs(textFontMetrics.descent)
        val y = r.centerY() + (ascent - descent) / 2f

        val notDrawBoundStart = handlePadding + handleWidth + textPadding
        val notDrawBoundEnd = textPadding + handleWidth + handlePadding
        val notDrawBound = notDrawBoundStart + notDrawBoundEnd
        val allWidth = notDrawBoundStart + textWidth + notDrawBoundEnd

        if (r.width() < allWidth) {
            val left = max(r.width() - notDrawBound, 0f)
            val width = allWidth - notDrawBound
            textPaint.alpha = ((left / width) * 255).toInt()
        } else {
            textPaint.alpha = 255
        }
        textPaint.textAlign = Paint.Align.CENTER
        canvas.drawText(
                text,
                r.centerX(),
                y,
                textPaint
        )
    }

    /**
     * Must be called before drawing so handles are centred vertically in `r` at `handleHeight`
     * tall.
     */
    fun onLayout(r: RectF) {
        handleRect.top = r.top + (r.height() - handleHeight) / 2f
        handleRect.bottom = handleRect.top + handleHeight
    }

    /**
     * Clamps `value` into [min, max]: between(12, 0, 10) is 10 and between(-3, 0, 10) is 0; if min
     * exceeds max the result is min.
     */
    fun between(value: Int, min: Int, max: Int): Int = max(min, kotlin.math.min(value, max))


    companion object {
        // 255 × 0.8 rounds to 204, the body alpha of unselected speed blocks.
        private val UNSELECT_ALPHA = (255 * 0.8f).roundToInt()
    }
}
