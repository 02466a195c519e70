/*
 * Shows a collage grid with one cell view per model and a single shared player view that moves
 * into whichever cell starts playback. Setting models, distance or radius re-runs the layout.
 * Shapes come from the base grid and are adjusted by the spacing distance. Each shape is copied
 * into its model's bound and then applied to the cell views, which animate except on the first
 * pass and after a spacing change. collageData rescales the current layout to a fixed 1440 by 1440
 * output for processing.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.core.view.children

import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.collage.CollageUtils
import com.lordevio.ui.collage.getMinRectRadius
import com.lordevio.ui.collage.enums.CollageGradient
import com.lordevio.ui.collage.enums.CollageImage
import com.lordevio.ui.collage.processing.CollageItem
import com.lordevio.ui.collage.processing.CollageProcessingData
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.state.CollageState
import com.lordevio.ui.collage.widget.touches.CellsDelegate
import com.lordevio.ui.collage.widget.touches.MoveManager

import kotlinx.android.synthetic.main.collage_view_layout.view.*

import stop.motion.app.R

class CollageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseGridView(context, attrs, defStyleAttr), CellsDelegate {

    companion object {
        private const val COLLAGE_WIDTH = 1440f
        private const val COLLAGE_HEIGHT = 1440f
    }

    /**
     * Keyed by model id, so each model keeps one cell view across reordering; entries are added in
     * updateCells and removed only by removeBlockBy.
     */
    private val mapCells = LinkedHashMap<String, CollageCellView>()

    private var debug = false

    private var moveManager = MoveManager(this)

    /**
     * distance is a fraction of this maximum, and internalDistance holds the pixel value, e.g.
     * 0.25 with a maximum of 40 gives 10.
     */
    private val distanceMax = CollageUtils.getMaxDistance(context.getDisplayWidth())

    var distance = 0.25f
        set(value) {
            field = value
            internalDistance = field * distanceMax
        }

    private var internalDistance = distance * distanceMax
        set(value) {
            // Only a real change recomputes shapes, and it turns off animation so cells jump to
            // the new spacing instead of sliding.
            if (field != value) {
                field = value
                skipAnimation = true
                calculateShapes()
                invalidate()
            }
        }

    private val debugPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.YELLOW
        alpha = 120
    }

    /**
     * Assigning a new object reapplies the background, but changing its background field does not,
     * so setCollageBackground applies it explicitly.
     */
    private var _collageBackground: CollageBackground = CollageBackground(Color.BLACK)
        set(value) {
            field = value
            applyCollageBackground(field.background)
        }

    var closeListener: ((CellModel) -> Unit)? = null

    /**
     * Returns 0 while no models have been set.
     */
    fun itemCount(): Int = models?.size ?: 0

    var isLoop = true
    var radius: Float = 0f
        set(value) {
            field = value
            updateRadius()
        }

    /**
     * Pushes the radius, scaled to the current cells, onto every cell view and the player so their
     * corners match.
     */
    private fun updateRadius() {
        val innerRadius = internalRadius

        cellsViews().forEach {
            it.setCornerRadius(innerRadius)
        }

        playerView.setCornerRadius(innerRadius)
    }

    var isEditing = false
        set(value) {
            field = value
            setEditing()
        }

    private var skipAnimation = true


    init {
        // The default black background is applied before the layout holding the player is
        // inflated.
        applyCollageBackground(_collageBackground.background)

        inflate(context, R.layout.collage_view_layout, this)

        // The player reports playback changes so it can be hidden when it holds no model.
        playerView.playingListener = {
            updateStateVisiblePlayer()
        }
    }

    fun collageData(): CollageProcessingData {
        // Requires models to be set; the !! throws otherwise.
        val data = models!!

        val matrix = Matrix()
        // Maps view pixels to output pixels. A 720 px wide grid gives 1440 / 720 = 2, so a bound
        // (10, 10, 110, 110) becomes (20, 20, 220, 220) and an offset of 15 becomes 30.
        val scale = COLLAGE_WIDTH / paddingGrid.width()
        matrix.setScale(scale, scale)

        val items = data.map {
            val bounds = RectF()
            matrix.mapRect(bounds, it.bound)
            val offsetX = it.offsetX * scale
            val offsetY = it.offsetY * scale

            CollageItem(
                it.item,
                bounds,
                it.scale,
                offsetX.toInt(),
                offsetY.toInt()
            )
        }

        // The corner radius is scaled like the bounds, but distance is passed as the unscaled
        // fraction.
        return CollageProcessingData(
            items,
            isLoop,
            internalRadius * scale,
            distance,
            collageBackground,
            COLLAGE_WIDTH.toInt(),
            COLLAGE_HEIGHT.toInt()
        )
    }

    var models: List<CellModel>? = null
        set(value) {
            // Lists compare by content, so assigning an equal list does not trigger a relayout.
            if (field != value) {
                field = value
                onUpdateShapes()
            }
        }

    val collageBackground: CollageBackground
        get() = _collageBackground

    fun setCollageBackground(background: Any) {
        when (background) {
            is CollageBackground -> {
                _collageBackground.background = background.background
            }
            else -> {
                _collageBackground.background = background
            }
        }

        applyCollageBackground(_collageBackground.background)
    }

    val state: CollageState?
        get() {
            // Stays null until models exist.
            return if (models == null) {
                null
            } else {
                CollageState(models!!, grid, collageBackground, radius, distance, isEditing, isLoop)
            }
        }

    override fun onUpdateShapes() {
        super.onUpdateShapes()
        // Playback stops on every relayout, even when the shapes are not ready yet.
        playerView.pause()
        // Cells and models are paired by index, so nothing is applied until both exist with the
        // same size.
        if (isReady()) {
            updateCells()

            val shapes = cells!!
            val models = models!!

            models.indices.forEach { idx ->
                val model = models[idx]
                val bound = shapes[idx]
                // Copies the computed rect into the model; collageData later scales these bounds.
                model.bound.set(bound)

                mapCells[model.id]?.let { item ->
                    item.closeListener = closeListener

                    // If the player currently shows this model, it is re-parented to this model's
                    // cell view.
                    if (playerView.model == model) {
                        playerView.changeParent(item)
                    }

                    if (skipAnimation) item.setBoundByModel()
                    else item.setBoundAnimateByModel()

                    item.isEditing = isEditing

                    // Starting playback in a cell moves the shared player into that cell, applies
                    // the current corner radius, then plays.
                    item.playListener = {
                        playerView.changeParent(item)
                        playerView.setCornerRadius(internalRadius)
                        playerView.play(it)
                    }
                }
            }
            // Keeps the player above any cell views added in this pass.
            playerView.bringToFront()
            post { requestLayout() }
            // Only the first layout after creation or after a spacing change snaps into place;
            // later ones animate.
            skipAnimation = false
        }
    }

    fun onPause() {
        playerView.onPause()
    }

    fun onResume() {
        playerView.onResume()
    }

    fun onDestroyView() {
        playerView.onDestroyView()
    }

    fun isReady(): Boolean {
        val shapes = cells
        val models = models
        if (shapes == null || models == null) return false
        if (shapes.size != models.size) return false

        return true
    }

    fun removeBlockBy(model: CellModel) {
        // Throws NoSuchElementException when no cell view has this model's id; the models list
        // itself is left unchanged.
        cellsViews().first { it.model?.id == model.id }.let {
            mapCells.remove(model.id)
            removeView(it)
        }
    }

    private fun updateCells() {
        // Adds views only for ids not yet mapped; views of models no longer in the list stay until
        // removeBlockBy removes them.
        models?.forEach {
            if (!mapCells.contains(it.id)) {
                CollageCellView(context).apply {
                    setCornerRadius(this@CollageView.internalRadius)

                    model = it
                    mapCells[it.id] = this
                    this@CollageView.addView(this)
                }
            }
        }
    }

    override fun cellsViews(): List<CollageCellView> {
        return children.filterIsInstance<CollageCellView>().toList()
    }

    private fun applyCollageBackground(value: Any) {
        // Accepts a color int, an image resource or a gradient; any other type throws
        // IllegalArgumentException.
        when (value) {
            is Int -> setBackgroundColor(value)
            is CollageImage -> setBackgroundResource(value.res)
            is CollageGradient -> background = value.drawable()
            else -> throw IllegalArgumentException()
        }
    }

    override fun mapShape(dest: RectF, src: RectF) {
        super.mapShape(dest, src)
        // After the base mapping, each shape is adjusted by the pixel spacing within the padded
        // grid.
        CollageUtils.mapDistance(dest, paddingGrid, internalDistance)
    }

    override fun replaceCells(block0: CellModel?, block1: CellModel?) {
        if (models != null && block0 != null && block1 != null) {
            val idx0 = models!!.indexOf(block0)
            val idx1 = models!!.indexOf(block1)

            // Swaps the two models by index, e.g. [A, B, C] with A and C gives [C, B, A]; the
            // assignment goes through the models setter and triggers a relayout.
            models = models!!
                .mapIndexed { idx, item ->
                    when (idx) {
                        idx0 -> block1
                        idx1 -> block0
                        else -> item
                    }
                }
        } else {
            // When any argument is missing, the current layout is re-applied as it is.
            onUpdateShapes()
        }
    }

    private fun setEditing() {
        // Playback pauses on any change of editing mode.
        playerView.pause()

        cellsViews().forEach {
            it.isEditing = isEditing
        }
        if (isEditing) {
            // The move manager receives touches only while editing.
            setOnTouchListener(moveManager)
        } else {
            setOnTouchListener(null)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (debug) {
            cells?.forEach { canvas.drawRect(it, debugPaint) }
        }
    }

    private val internalRadius: Float
        get() = cells?.getMinRectRadius()?.let { it * radius } ?: 0f

    private fun updateStateVisiblePlayer() {
        if (playerView.model != null) {
            playerView.show()
        } else {
            playerView.gone()
        }
    }
}
