/*
 * The scroll view holds one LinearLayout of TextView tabs, rebuilt by notifyDataSetChanged from
 * the bound ViewPager2's adapter. The pager callback updates selected and offset while the user
 * swipes, and calls updateTabs once a page is selected. onDraw reads those two fields to slide the
 * indicator between tabs, painting the frame, underline and dividers first and the indicator last.
 * Pager events are also passed on to the optional ViewPager.OnPageChangeListener.
 */
package com.lordevio.v3.store.widget.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

/**
 * A strip of text tabs over a ViewPager2: a tap shows the tab's page, and a rounded indicator
 * sits behind the tab of the shown page. Its look is set through tabStyleDelegate before the
 * pager is bound; the titles come from the pager's adapter when it is a TitleProvider.
 */
open class SlidingTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface TitleProvider {
        fun getPageTitle(position: Int): CharSequence
    }

    /**
     * Read when tabs are built and on each draw. Text, padding, size and layout changes need
     * notifyDataSetChanged; tab text colours need a page change or a rebuild; frame, divider and
     * indicator settings apply on the next draw.
     */
    class StyleDelegate {
        var tabPadding = 0
        var tabTypeface: Typeface? = null
        /** px */
        var tabTextSize = 0
        /**
         * A value of 0 turns the dividers off.
         */
        var dividerColor = 0
        var dividerPadding = 0
        var indicatorColor = 0
        /**
         * A value of 0 or less makes the indicator fill the full height of the strip.
         */
        var indicatorHeight = 0
        /**
         * When above 0, drawn in indicatorColor along the bottom of the strip.
         */
        var underlineHeight = 0
        /**
         * True gives every tab an equal share of the width; false sizes each tab to its text.
         */
        var shouldExpand = false
        internal var cornerRadius = 0
        /**
         * A value of 0 turns the frame off.
         */
        internal var frameColor = 0
        internal var textColor = 0
        internal var selectedTextColor = 0
        internal var textAllCaps = false

        /**
         * The property's own setter already takes the JVM name setShouldExpand with the same
         * parameter, so this builder method is exposed to Java as expand.
         */
        @JvmName("expand")
        fun setShouldExpand(expand: Boolean) = apply { shouldExpand = expand }

        /** The strip only has text tabs. */
        fun setNotDrawIcon(notDraw: Boolean) = apply {}

        /** The tab colours switch when the page is selected. */
        fun setNeedTabTextColorScrollUpdate(update: Boolean) = apply {}

        fun setFrameColor(color: Int) = apply { frameColor = color }

        fun setCornerRadio(radius: Int) = apply { cornerRadius = radius }

        /** The colours of a tab and of the selected tab. */
        fun setTextColor(colors: IntArray) = apply {
            // Needs at least one colour; when only one is given, it is used for both states.
            textColor = colors[0]
            selectedTextColor = colors.getOrElse(1) { colors[0] }
        }

        fun setTextAllCaps(allCaps: Boolean) = apply { textAllCaps = allCaps }
    }

    val tabStyleDelegate = StyleDelegate()

    private val tabs = LinearLayout(context)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var pager: ViewPager2? = null
    /**
     * The selected page, or during a swipe the left-hand page; offset is the 0 to 1 progress
     * towards the next page.
     */
    private var selected = 0
    private var offset = 0f
    private var pageListener: ViewPager.OnPageChangeListener? = null

    init {
        isHorizontalScrollBarEnabled = false
        // Stretches the tab row to the view's width, so weighted tabs can share it.
        isFillViewport = true
        // A ViewGroup skips onDraw by default; this enables it so the frame and indicator are
        // drawn.
        setWillNotDraw(false)
        addView(tabs, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        pageListener = listener
    }

    /** Builds a tab for each page of the pager, whose adapter must be set already. */
    fun bindViewPager(pager: ViewPager2) {
        this.pager = pager
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // During a swipe, position is the left-hand page: position 1 with offset 0.25
                // draws the indicator a quarter of the way from tab 1 to tab 2.
                selected = position
                offset = positionOffset
                invalidate()
                pageListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                updateTabs(position)
                pageListener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                pageListener?.onPageScrollStateChanged(state)
            }
        })
        // Runs after the callback is registered; if the pager has no adapter yet, no tabs are
        // made.
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        // Does nothing until a pager with an adapter has been bound.
        val pager = pager ?: return
        val adapter = pager.adapter ?: return
        val style = tabStyleDelegate
        tabs.removeAllViews()
        for (i in 0 until adapter.itemCount) {
            val tab = TextView(context).apply {
                // Pages whose adapter is not a TitleProvider are numbered from 1.
                text = (adapter as? TitleProvider)?.getPageTitle(i) ?: (i + 1).toString()
                gravity = Gravity.CENTER
                isAllCaps = style.textAllCaps
                setPadding(style.tabPadding, 0, style.tabPadding, 0)
                style.tabTypeface?.let { typeface = it }
                // Only a size above 0 overrides the TextView's default text size.
                if (style.tabTextSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, style.tabTextSize.toFloat())
                // Only the pager is moved here; its onPageSelected callback then recolours the
                // tabs.
                setOnClickListener { pager.setCurrentItem(i, true) }
            }
            val params = if (style.shouldExpand) LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tabs.addView(tab, params)
        }
        // Marks the pager's current page after a rebuild, so the selection survives it.
        updateTabs(pager.currentItem)
    }

    private fun updateTabs(position: Int) {
        selected = position
        offset = 0f
        for (i in 0 until tabs.childCount) {
            (tabs.getChildAt(i) as TextView).setTextColor(
                if (i == position) tabStyleDelegate.selectedTextColor else tabStyleDelegate.textColor)
        }
        // Scrolls the strip toward the selected tab's left edge, as far as the content allows.
        tabs.getChildAt(position)?.let { smoothScrollTo(it.left, 0) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val style = tabStyleDelegate
        val height = height.toFloat()
        val radius = style.cornerRadius.toFloat()
        // The frame is a stroked rounded rectangle around the whole tab row.
        if (style.frameColor != 0) {
            paint.style = Paint.Style.STROKE
            paint.color = style.frameColor
            rect.set(0f, 0f, tabs.width.toFloat(), height)
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
        paint.style = Paint.Style.FILL
        if (style.underlineHeight > 0) {
            paint.color = style.indicatorColor
            canvas.drawRect(0f, height - style.underlineHeight, tabs.width.toFloat(), height, paint)
        }
        if (style.dividerColor != 0) {
            paint.color = style.dividerColor
            for (i in 0 until tabs.childCount - 1) {
                val x = tabs.getChildAt(i).right.toFloat()
                canvas.drawRect(x, style.dividerPadding.toFloat(), x + 1, height - style.dividerPadding, paint)
            }
        }
        // With no tab at the selected index, nothing more is drawn.
        val tab = tabs.getChildAt(selected) ?: return
        var left = tab.left.toFloat()
        var right = tab.right.toFloat()
        // The indicator only interpolates when a next tab exists and the swipe has begun; on the
        // last tab it stays in place.
        tabs.getChildAt(selected + 1)?.takeIf { offset > 0f }?.let { next ->
            left += (next.left - left) * offset
            right += (next.right - right) * offset
        }
        // Capped at the strip's height; with no height set, it becomes a rounded block behind the
        // whole tab.
        val indicator = if (style.indicatorHeight > 0) minOf(style.indicatorHeight.toFloat(), height) else height
        paint.color = style.indicatorColor
        rect.set(left, height - indicator, right, height)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
