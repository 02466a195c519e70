/*
 * Hosts a single purchase-options child view, picked by the config string under PrefKeys.VARIANT,
 * and forwards that child's purchase events to one listener. The variant is read at construction
 * and built in init. Setting a different variant posts a rebuild. While the view is attached, and
 * only when BuildFlags allows it, config updates re-read the variant. The subscription is disposed
 * on detach.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import billing.Purchase
import com.lordevio.ui.App
import config.PrefKeys
import extensions.applySchedulers
import generated.BuildFlags
import generated.ViewIds
import variants.DefaultVariantView
import variants.YearMonthVariantView
import variants.YearVariantView
import xg.b_2

class PremiumConfigView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Holds the config-update subscription opened in onAttachedToWindow. It stays null when the
     * build flag is off.
     */
    var disposable: b_2? = null
    var variant: String = App.config().getString(PrefKeys.VARIANT)
        set(value) {
            // An equal value skips the rebuild, so repeated updates with an unchanged variant keep
            // the current child.
            if (field != value) {
                field = value
                // The rebuild is queued on the view's message queue, so it runs after the setter
                // returns, not inside it.
                post { buildVariantView() }
            }
        }

    /**
     * Each child's listener reads this property when it fires, so it can be assigned or replaced
     * after the child is built.
     */
    var purchaseListener: ((Purchase, Purchase?) -> Unit)? = null

    init {
        buildVariantView()
    }

    private fun buildVariantView() {
        // Clears the previous child, so exactly one variant view is present after each build.
        removeAllViews()
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Any unrecognised string, including an empty one, falls to the else branch: a plain
        // DefaultVariantView with no style changes.
        val view = when (variant) {
            "year_forever" -> DefaultVariantView(context).also {
                it.setPurchaseListener { current, old -> purchaseListener?.invoke(current, old) }
                it.setStyle(PurchaseItemView.PurchaseStyle.Pink)
                // "year_forever" hides the month item and preselects the forever item before
                // refreshing.
                it.findViewById<PurchaseItemView>(ViewIds.month).visibility = View.GONE
                it.setSelected(it.findViewById<PurchaseItemView>(ViewIds.forever))
                it.refresh()
            }
            "year_month_1" -> DefaultVariantView(context).also {
                it.setPurchaseListener { current, old -> purchaseListener?.invoke(current, old) }
                it.setStyle(PurchaseItemView.PurchaseStyle.Pink)
                // "year_month_1" keeps the month item but hides the forever item.
                it.findViewById<PurchaseItemView>(ViewIds.forever).visibility = View.GONE
                it.refresh()
            }
            "year_month_2" -> YearMonthVariantView(context).also {
                it.setPurchaseListener { current, old -> purchaseListener?.invoke(current, old) }
            }
            "year" -> YearVariantView(context).also {
                it.setPurchaseListener { current, old -> purchaseListener?.invoke(current, old) }
            }
            else -> DefaultVariantView(context).also {
                it.setPurchaseListener { current, old -> purchaseListener?.invoke(current, old) }
            }
        }
        addView(view, params)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (BuildFlags.UPDATING_VARIANT_ALLOWED)
            // Each update re-reads the variant. The setter then ignores values that have not
            // changed, and errors are only printed.
            disposable = App.config().updates()
                .applySchedulers()
                .B(
                    { variant = App.config().getString(PrefKeys.VARIANT) },
                    { it.printStackTrace() })
    }

    override fun onDetachedFromWindow() {
        // Disposes the subscription before the detach proceeds. It is null when the flag was off.
        disposable?.b()
        super.onDetachedFromWindow()
    }
}
