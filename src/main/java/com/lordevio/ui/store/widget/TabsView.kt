/*
 * Configures a JPagerSlidingTabStrip as the store tab bar, entirely in its constructor. It draws
 * no icons and stretches tabs to fill the width. The frame, dividers and underline are hidden, and
 * a white 28dp indicator with rounded corners marks the current tab.
 */
package com.lordevio.ui.store.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import april.yun.JPagerSlidingTabStrip

import com.lordevio.ui.base.extensions.dp

import stop.motion.app.R

class TabsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : JPagerSlidingTabStrip(context, attrs, defStyleAttr) {
    init {
        val textColor = ContextCompat.getColor(context, R.color.store_tab_text)

        tabStyleDelegate.run {
            setJTabStyle(0)
            setNotDrawIcon(true)
            setNeedTabTextColorScrollUpdate(true)
            setShouldExpand(true)
            setFrameColor(Color.TRANSPARENT)
            setCornerRadio(14.dp)
            setTabPadding(14.dp)
            // Both slots of the color pair hold the same resource color, so the tab text keeps one
            // color whatever state each slot stands for, even with scroll updates enabled.
            setTextColor(intArrayOf(textColor, textColor))
            setTabTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium))
            setDividerColor(Color.TRANSPARENT)
            setDividerPadding(0)
            setIndicatorColor(Color.WHITE)
            setIndicatorHeight(28.dp)
            setUnderlineHeight(0)
        }
    }
}
