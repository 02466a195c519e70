/*
 * Horizontal list of every AspectRatio. A scale factor derived from the screen width sizes the
 * adapter's items and, multiplied by RatioSizes.base, gives the calculatedHeight that
 * CanvasBottomView animates the section to.
 */
package com.lordevio.ui.canvas

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.filter.canvas.model.AspectRatio
import dimens.dp
import dimens.screenWidth
import stop.motion.app.R

class CanvasRatioListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * coefficientRatioSizeChild is a getter, so this line and the adapter each compute it
     * separately.
     */
    val calculatedHeight: Float = coefficientRatioSizeChild * RatioSizes.base

    val ratioAdapter =
        CanvasRatioAdapter(AspectRatio.values().toList(), 0, coefficientRatioSizeChild)

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setHasFixedSize(true)
        adapter = ratioAdapter
    }

    /**
     * Screens under 375.dp get 1 and screens over 450.dp get 1.2. Between those, the width is
     * divided by the summed RatioSizes widths of all ratios plus twice the horizontal padding. For
     * example, width 400, sum 300 and padding 20 give 1.25.
     */
    private val coefficientRatioSizeChild: Float
        get() {
            val screenWidth = screenWidth(context)
            val itemsWidth: Float = when {
                // This return leaves the getter directly and skips the division below.
                screenWidth < 375.dp -> return 1f
                screenWidth > 450f.dp -> return 1.2f
                else -> {
                    var sum = 0f
                    for (ratio in AspectRatio.values().toList()) {
                        sum += if (ratio.isWide) RatioSizes.wide else RatioSizes.narrow
                    }
                    sum
                }
            }
            val insetHorizontal =
                context.resources.getDimension(R.dimen.bottom_sheet_padding_horizontal_canvas) * 2
            return (screenWidth / (itemsWidth + insetHorizontal))
        }
}
