/*
 * A SlidingTabView with the store's category tab style set once in init through tabStyleDelegate.
 * The style draws no icons, stretches the tabs across the width and rounds their corners. It uses
 * one text color, Roboto Medium at 16sp, and a colored indicator with no divider, frame or
 * underline.
 */
package com.lordevio.v3.store.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.lordevio.v3.store.widget.tabs.SlidingTabView

import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.base.extensions.getDp as dpToPx
import com.lordevio.ui.base.extensions.getSp

import stop.motion.app.R

class TabsCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SlidingTabView(context, attrs, defStyleAttr) {
    init {
        val textColor = ContextCompat.getColor(context, R.color.store_tab_text)
        with(tabStyleDelegate) {
            setNotDrawIcon(true)
            setNeedTabTextColorScrollUpdate(true)

            setShouldExpand(true)
            // A color int of 0 is fully transparent ARGB, so this line and dividerColor = 0 turn
            // off the frame and the divider.
            setFrameColor(0)

            // dpToPx turns 14dp into pixels, so the corner radius and the padding scale with
            // screen density.
            setCornerRadio(dpToPx(14))
            tabPadding = dpToPx(14)
            // Both entries of the pair get the same color, so the tab text color is the same in
            // both states that the pair covers.
            setTextColor(intArrayOf(textColor, textColor))
            tabTypeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
            tabTextSize = spToPx(16)

            dividerColor = 0
            dividerPadding = 0
            indicatorColor = ContextCompat.getColor(context, R.color.store_tab_indicator)
            indicatorHeight = context.dimenInt(R.dimen.store_tabs_height)
            underlineHeight = 0
            setTextAllCaps(false)
        }
    }
}

/** Text size in px for a size in sp, following the user's font scale. */
private fun spToPx(sp: Int): Int = getSp(sp.toFloat()).toInt()
