/*
 * Bottom sheet for editing the canvas, with a ratio tab that picks an AspectRatio and a cover tab
 * that picks a CanvasType and that type's value (blur, color or gradient). All child listeners are
 * attached inside the callback given to setPreparingCallback. Each pick updates a state field and
 * sends the new value to the Delegate. Tab and type changes both run animateSections, which sets
 * which views are visible, measures the visible option view and animates both panel heights and
 * the separator alpha together. setCurrentBackground and setCurrentRatio skip values equal to the
 * stored ones, so the delegate only hears real changes.
 */
package com.lordevio.ui.canvas

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.lordevio.core.filter.canvas.model.AspectRatio
import com.lordevio.core.filter.canvas.model.CanvasBackground
import com.lordevio.core.filter.canvas.model.CanvasGradient
import com.lordevio.core.filter.canvas.model.CanvasType
import com.lordevio.ui.collage.enums.CollageGradient
import com.lordevio.ui.common.widget.bottom.LazyBottomSheetView
import dimens.dp
import kotlinx.android.synthetic.main.canvas_bottom_view.view.*
import stop.motion.app.R
import views.heightProperty
import views.hide
import views.show

class CanvasBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LazyBottomSheetView(context, attrs, defStyleAttr) {

    override var inflateViewLayout: Int = R.layout.canvas_bottom_view
    private var tabIndex: Int = 0
    /**
     * Holds an Int color (Color.BLACK at first, or canvasColor.color), whatever blurRadius.value
     * returns, or a CollageGradient. applyBackground and getCanvasBackground branch on its runtime
     * type.
     */
    private var currentBackground: Any = Color.BLACK
    private var currentType: CanvasType = CanvasType.None
    private var currentRatio: AspectRatio = AspectRatio.Original

    var delegate: Delegate? = null
    /**
     * Kept so that a new animation can cancel one that is still running.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        isClickable = true
        isFocusable = true
        setPreparingCallback {
            canvasColor.setOnColorListener { setCurrentBackground(it) }
            canvasTabs.setTitles(
                listOf(
                    context.getString(R.string.canvas_tab_ratio),
                    context.getString(R.string.canvas_tab_cover)
                )
            )
            canvasTabs.setSelectListener {
                showTab(it, true)
            }
            showTab(0, false)
            canvasTypeList.canvasAdapter.setOnItemClickListener {
                // Picking a cover type reruns animateSections, which also sends that type's
                // current value as the background.
                currentType = it
                animateSections(true)
            }
            canvasGradient.gradientAdapter.setOnItemClickListener { setCurrentBackground(it) }
            canvasRatioList.ratioAdapter.setOnItemClickListener { setCurrentRatio(it) }
            blurRadius.setOnSeekListener { setCurrentBackground(it) }
            // Both apply buttons only close the sheet, because every change was already sent to
            // the delegate as it happened.
            buttonApplyRatio.setOnClickListener { close() }
            buttonApplyCanvas.setOnClickListener { close() }
        }
    }

    /**
     * Returns the cached measured height when it is nonzero. Otherwise it measures the view
     * against an UNSPECIFIED parent, so wrap_content takes its natural size. A view that measures
     * to 0 is measured again on every call.
     */
    private fun measureHeight(view: View): Int {
        if (view.measuredHeight == 0) {
            // The layout sizes (match_parent, wrap_content or a fixed size) become measure specs.
            val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            view.measure(getChildMeasureSpec(unspecified, 0, view.layoutParams.width), getChildMeasureSpec(unspecified, 0, view.layoutParams.height))
        }
        return view.measuredHeight
    }

    /**
     * A CollageGradient becomes a CanvasGradient built from its colors, stops and angle, so the
     * delegate never receives the enum. Other values pass through unchanged.
     */
    private fun applyBackground(background: Any) {
        when (background) {
            is CollageGradient -> delegate?.setCanvasBackground(
                CanvasGradient(
                    background.colors,
                    background.stops,
                    background.angle
                )
            )
            else -> delegate?.setCanvasBackground(background)
        }
    }

    private fun applyRatio(ratio: AspectRatio) {
        delegate?.setCanvasRatio(ratio)
    }

    private fun showTab(index: Int, animated: Boolean) {
        tabIndex = index
        animateSections(animated)
    }

    /**
     * On tab 0 optionsHeight stays 0, so the options panel collapses and the separator fades to 0.
     * On tab 1 the current type picks the one visible option view and sends that view's value as
     * the background, so returning to this tab applies it again.
     */
    private fun animateSections(animated: Boolean) {
        val items = arrayListOf<Animator>()
        var tabHeight = 0
        var optionsHeight = 0
        var tabAnimate = 0f
        when (tabIndex) {
            0 -> {
                canvasRatioList.show()
                canvasTypeList.hide()
                canvasColor.hide()
                canvasGradient.hide()
                canvasColor.hide()
                blurRadius.hide()

                // calculatedHeight on the ratio list is a Float and is truncated here.
                tabHeight = canvasRatioList.calculatedHeight.toInt()
                tabAnimate = 0f
            }
            1 -> {
                canvasRatioList.hide()
                canvasTypeList.show()
                when (currentType) {
                    CanvasType.None -> {
                        canvasColor.hide()
                        canvasGradient.hide()
                        blurRadius.hide()

                        // Color.BLACK is also the initial currentBackground, so if it is already
                        // set, the equality check in setCurrentBackground stops the delegate call.
                        setCurrentBackground(Color.BLACK)
                    }
                    CanvasType.Blur -> {
                        canvasColor.hide()
                        canvasGradient.hide()
                        blurRadius.show()

                        optionsHeight = measureHeight(blurRadius)
                        setCurrentBackground(blurRadius.value)
                        tabAnimate = 1f
                    }
                    CanvasType.Color -> {
                        canvasColor.show()
                        canvasGradient.hide()
                        blurRadius.hide()

                        optionsHeight = measureHeight(canvasColor)
                        setCurrentBackground(canvasColor.color)
                        tabAnimate = 1f
                    }
                    CanvasType.Gradient -> {
                        canvasColor.hide()
                        canvasGradient.show()
                        blurRadius.hide()

                        optionsHeight = measureHeight(canvasGradient)
                        setCurrentBackground(canvasGradient.gradientAdapter.selectedItem)
                        tabAnimate = 1f
                    }
                }
                tabHeight = canvasTypeList.calculatedHeight
            }
        }

        // Options panel gets extra spacing when visible, collapses to zero otherwise
        val animateHeight = if (optionsHeight != 0) {
            // For example, a measured 120 becomes 120 + 16.dp.
            optionsHeight + 16.dp
        } else optionsHeight

        // ofInt with a single value reads its start from the property when it starts, so an
        // interrupted animation continues from its current height.
        items += ObjectAnimator.ofInt(sectionsLayout, heightProperty(), tabHeight)
        items += ObjectAnimator.ofInt(optionsLayout, heightProperty(), animateHeight)
        items += ObjectAnimator.ofFloat(separator, View.ALPHA, tabAnimate)
        // Cancelling first stops two sets from animating the same heights against each other.
        animatorSet?.cancel()
        animatorSet = AnimatorSet().apply {
            playTogether(items)
            start()
        }
    }

    private fun setCurrentBackground(background: Any) {
        // The comparison uses equals, so clicking the same color, gradient or blur value twice
        // does nothing.
        if (currentBackground != background) {
            currentBackground = background

            applyBackground(currentBackground)
        }
    }

    private fun setCurrentRatio(ratio: AspectRatio) {
        if (currentRatio != ratio) {
            currentRatio = ratio
            applyRatio(currentRatio)
        }
    }

    /**
     * Wraps the stored value for callers and converts a CollageGradient the same way
     * applyBackground does.
     */
    fun getCanvasBackground(): CanvasBackground {
        return when (val b = currentBackground) {
            is CollageGradient -> CanvasBackground.of(CanvasGradient(b.colors, b.stops, b.angle))
            else -> CanvasBackground.of(b)
        }
    }

    /**
     * setCanvasBackground receives a color Int, the blur value or a CanvasGradient, never a
     * CollageGradient.
     */
    interface Delegate {
        fun setCanvasBackground(background: Any)

        fun setCanvasRatio(ratio: AspectRatio)
    }

    companion object
}
