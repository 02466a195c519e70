/*
 * Groups the month, year and forever plan items into a single-choice picker and turns the choice
 * into a purchase request. A click on an item goes through onClick to changeSelected, which
 * toggles the old and new items and updates checkedItem. The unlock button then maps checkedItem
 * to an InApp and hands it to purchaseClickListener.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordevio.core.extensions.disable
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.billing.InApps
import kotlinx.android.synthetic.main.v2_layout_subscribe_group.view.*
import java.io.IOException

class SubscribeGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    var checkedItem: SubscribeItemView? = null

    var purchaseClickListener: ((InApp) -> Unit)? = null

    init {
        View.inflate(context, stop.motion.app.R.layout.v2_layout_subscribe_group, this)
        // Year starts as the selected plan, but only the reference is set here and nothing is
        // toggled, so the year item's look comes from its own isSelected attribute.
        checkedItem = year

        setButton(checkedItem)

        month?.setOnClickListener(this)
        year?.setOnClickListener(this)
        forever?.setOnClickListener(this)

        unlock.setOnClickListener { purchase() }
    }

    fun disableMethod(inApp: InApp) {
        if (inApp == InApps.PRO_SUB_MONTH) {
            month?.disable()
        } else if (inApp == InApps.PRO_SUB_YEAR) {
            year?.disable()
            // Disabling year moves the selection to forever. Disabling month leaves the selection
            // as it is, and any other InApp changes nothing.
            changeSelected(forever)
        }
    }

    fun setPrices(monthPrice: String, yearPrice: String, yearAmount: Long, foreverPrice: String) {
        month?.setContent(resources.getString(stop.motion.app.R.string.subscribe_month, monthPrice))
        year?.setContent(
            resources.getString(stop.motion.app.R.string.subscribe_free_week_trial),
            resources.getString(stop.motion.app.R.string.subscribe_year, yearPrice)
        )

        forever?.setContent(resources.getString(stop.motion.app.R.string.subscribe_forever, foreverPrice))
    }

    @Throws(IOException::class)
    private fun getMonthProfit(yearPrice: String, yearAmount: Long) = buildString {
        // Divides yearAmount by 1.2E7, formats it with two decimals in the default locale, then
        // appends the characters of yearPrice that are not digits, spaces or commas: 12,000,000
        // and "$9.99" give "1.00$.".
        append(
            String.format(
                "%.2f",
                yearAmount.toDouble() / 1.2E7
            )
        )
        append(yearPrice.filter { it !in '0'..'9' && it != ' ' && it != ',' })
    }

    private fun purchase() {
        // No InApp is sent when checkedItem is null or is not one of the three items.
        if (checkedItem == month)
            purchaseClickListener?.invoke(InApps.PRO_SUB_MONTH)
        else if (checkedItem == year)
            purchaseClickListener?.invoke(InApps.PRO_SUB_YEAR)
        else if (checkedItem == forever)
            purchaseClickListener?.invoke(InApps.PRO)
    }

    private fun setButton(item: SubscribeItemView?) {
        if (item != null) {
            unlock.setText(resources.getString(stop.motion.app.R.string.subscribe_pro_continue))
        }
    }

    fun changeSelected(item: SubscribeItemView?) {
        // Passing the current item toggles it twice and leaves it unchanged; onClick avoids this
        // by comparing first.
        checkedItem?.toggle()
        item?.toggle()
        checkedItem = item

        setButton(item)
    }

    override fun onClick(v: View?) {
        // A view that is not a SubscribeItemView casts to null, which clears the selection.
        val checked = v as? SubscribeItemView
        if (checkedItem != checked) changeSelected(checked)
    }
}
