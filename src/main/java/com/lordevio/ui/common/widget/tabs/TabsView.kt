/*
 * Builds a horizontal row of equal-width text tabs from titles and draws a TabIndicator behind
 * them. Assigning titles rebuilds the tab views. A tap sets index, and the index setter first
 * moves the indicator with select and then calls selectListener. The indicator gets its bounds in
 * onLayout and paints in onDraw, so it follows the view's size on each layout pass.
 */
package com.lordevio.ui.common.widget.tabs

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.lordevio.ui.base.extensions.getDp
import stop.motion.app.R

class TabsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * createTab reads textStyle each time it builds a tab, so a new style reaches only tabs built
     * by a later populateTabs.
     */
    var style = TabIndicator.Style(
        color = 0xFF191919.toInt(),
        radius = getDp(10f),
        textStyle = TabIndicator.TextStyle(
            0,
            0xFF494949.toInt(),
            0xFFFFFFFF.toInt(),
            14f,
            getDp(8f),
            getDp(2f)
        )
    )

    private val indicator = TabIndicator(this, style)

    /**
     * Lists compare by content, so assigning an equal list keeps the current tabs, and null
     * removes them all.
     */
    var titles: List<String>? = null
        set(value) {
            if (field != value) {
                field = value
                populateTabs()
            }
        }

    var selectListener: ((Int) -> Unit)? = null
    /**
     * Only a changed value moves the indicator and notifies. Tapping the tab that is already
     * selected reports nothing, and that includes tab 0 before any other tap.
     */
    private var index: Int = 0
        set(value) {
            if (field != value) {
                field = value
                updateIndicator()
                notifySelectListener()
            }
        }

    init {
        orientation = HORIZONTAL
        // A LinearLayout with no background skips onDraw, and the indicator would then never
        // paint.
        setWillNotDraw(false)
    }

    private fun populateTabs() {
        removeAllViews()
        titles?.let { titles ->
            titles.forEachIndexed { currentIndex, title ->
                addView(createTab(title, currentIndex))
            }
            forceLayout()
        }
    }

    private fun createTab(title: String, i: Int): View = AppCompatTextView(context).apply {
        textSize = style.textStyle.textSize
        setTextColor(style.textStyle.textColor)
        gravity = Gravity.CENTER
        text = title
        typeface = ResourcesCompat.getFont(this@TabsView.context, R.font.roboto_medium)
        // Weight 1 on every tab splits the row evenly. For example, three tabs in a 300 px row
        // come out at 100 px each.
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            .apply { weight = 1f }
        setOnClickListener { index = i }
    }

    private fun notifySelectListener() {
        this.selectListener?.invoke(index)
    }

    private fun updateIndicator() {
        indicator.select(index)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Runs before the children are drawn, so the indicator sits beneath the tab texts.
        indicator.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Set after super has placed the children, and the bounds cover the whole view.
        indicator.setBounds(0f, 0f, width, height)
    }
}
