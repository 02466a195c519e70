/*
 * A collage bottom sheet that shows one editing control at a time and forwards each change to
 * panelListener. Tapping an option in the horizontal option list hides every chooser and slider,
 * then shows the one for that option. openBackgrounds and openLayouts choose what is visible,
 * expand the sheet and rebind done, so done's action depends on which open call ran last. While
 * panelListener is null, changes are dropped.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.collage.CollagePanelInterface
import com.lordevio.ui.collage.adapter.OptionsAdapter
import com.lordevio.ui.collage.enums.CollageOption
import com.lordevio.ui.tools.widget.bottom.BottomSheetCardView
import kotlinx.android.synthetic.main.collage_bottom_panel.view.*

class CollageBottomPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BottomSheetCardView(context, attrs, defStyle) {
    // Every forward uses a safe call, so events fired before this is set go nowhere.
    var panelListener: CollagePanelInterface? = null

    // Must be created before init, which attaches it to the option list
    var optionAdapter = OptionsAdapter(context) {
        // The tap is tracked before selectOption swaps the visible control.
        Tracker.trackCollageBackgroundTap(it)
        selectOption(it)
    }

    init {
        inflate(context, stop.motion.app.R.layout.collage_bottom_panel, this)
        initOptions()

        // The colour, image and gradient choosers all feed the same onChangeBackground callback.
        colorPicker.colorListener = {
            panelListener?.onChangeBackground(it)
        }
        imageChooser.imageListener = {
            Tracker.trackCollageImage(it)
            panelListener?.onChangeBackground(it)
        }
        gradientChooser.gradientListener = {
            Tracker.trackCollageGradient(it)
            panelListener?.onChangeBackground(it)
        }
        layoutChooser.layoutListener = {
            panelListener?.onChangeLayout(it)
        }
        radiusSlider.cornerListener = {
            panelListener?.onChangeRadius(it)
        }

        // The distance slider uses the same cornerListener property, but its values go to
        // onChangeDistance.
        distanceSlider.cornerListener = {
            panelListener?.onChangeDistance(it)
        }

        // This binding of done lasts only until an open call replaces it.
        back.setOnClickListener { collapse() }
        done.setOnClickListener { collapse() }
    }

    fun setRadiusCollage(value: Float) {
        radiusSlider.setRadius(value)
    }

    fun setDistanceCollage(value: Float) {
        distanceSlider.setRadius(value)
    }

    fun openBackgrounds() {
        // The option is read once here, so done tracks this option even if the user picks another
        // before closing.
        val option = optionAdapter.getSelected()
        selectOption(option)
        expand()
        done.setOnClickListener {
            Tracker.trackCollageBackgroundDone(option)
            collapse()
        }
    }

    fun openLayouts() {
        layoutChooser.show()
        colorPicker.gone()
        imageChooser.gone()
        gradientChooser.gone()
        radiusSlider.gone()
        distanceSlider.gone()
        // The option list is hidden here, and only selectOption shows it again.
        optionList.gone()
        expand()
        done.setOnClickListener {
            collapse()
        }
    }

    fun openFilters() {

    }

    private fun selectOption(option: CollageOption) {
        // optionList is left as it is, so an option that falls to else keeps its current
        // visibility.
        layoutChooser.gone()
        colorPicker.gone()
        imageChooser.gone()
        gradientChooser.gone()
        radiusSlider.gone()
        distanceSlider.gone()

        when (option) {
            CollageOption.COLOR -> {
                optionList.show()
                colorPicker.show()
                // Each background option pushes its current value at once, so the collage matches
                // the shown control.
                panelListener?.onChangeBackground(colorPicker.color)
            }
            CollageOption.IMAGE -> {
                optionList.show()
                imageChooser.show()
                panelListener?.onChangeBackground(imageChooser.image)
            }
            CollageOption.GRADIENT -> {
                optionList.show()
                gradientChooser.show()
                panelListener?.onChangeBackground(gradientChooser.getGradient())
            }
            // The slider options only show their control and send no value until the user moves
            // them.
            CollageOption.ROUNDED_EDGES -> {
                optionList.show()
                radiusSlider.show()
            }
            CollageOption.DISTANCE -> {
                optionList.show()
                distanceSlider.show()

            }
            else -> {
            }
        }
    }

    private fun initOptions() {
        optionList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        optionList.adapter = optionAdapter
    }
}
