/*
 * A store bottom sheet that shows a pack's purchase options. Taps on the description or the arrow
 * both go through onClick to storeClickListener. purchaseClickListener is forwarded to the
 * embedded PackPurchasesView, and setPack passes the pack's lock state and purchase type to that
 * view. When Flavor.isOneFeature() is true, the description and arrow are disabled and hidden and
 * the purchases view shows only its pro option. setBackgroundShape tints the sheet's background
 * from an item's color.
 */
package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.data.entities.PurchaseType
import com.lordevio.core.extensions.disable
import com.lordevio.core.extensions.hide
import com.lordevio.core.items.Item
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.store.widget.PackPurchasesView
import kotlinx.android.synthetic.main.v2_layout_tools_store.view.*
import stop.motion.app.R

class BottomStoreView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BottomSheetCardView(context, attrs, defStyleAttr), View.OnClickListener {

    var storeClickListener: (() -> Unit)? = null
    var purchaseClickListener: ((String) -> Unit)? = null
        set(value) {
            field = value
            // The value is also kept in the field, so the getter returns what was last set.
            purchasesView?.purchaseClickListener = value
        }

    init {
        inflate(context, R.layout.v2_layout_tools_store, this)
        description?.setOnClickListener(this)
        arrow?.setOnClickListener(this)
        if (Flavor.isOneFeature()) {
            description.disable()
            arrow.disable()
            description.hide()
            arrow.hide()
            purchasesView.onlyPro()
        }
    }

    /**
     * The clicked view is not checked, so both registered views trigger the same action.
     */
    override fun onClick(v: View?) {
        storeClickListener?.invoke()
    }

    fun setBackgroundShape(item: Item) {
        val background = ContextCompat.getDrawable(context, R.drawable.store_bottom_shape) as GradientDrawable
        background.shape = GradientDrawable.RECTANGLE
        background.setColor(Color.RED)
        val primaryColor = ContextCompat.getColor(context, item.color())
        val secondaryColor = ContextCompat.getColor(context, R.color.main_back)
        // A ratio of 0.25 keeps 75% of main_back and 25% of the item color per channel; for
        // example, channels of 0 and 200 give 50.
        val fill = ColorUtils.blendARGB(secondaryColor, primaryColor, 0.25f)
        // Rebuilding the end color with Color.rgb drops the blend's alpha, so the gradient ends
        // fully opaque.
        background.colors = intArrayOf(
                secondaryColor,
                Color.rgb(Color.red(fill), Color.green(fill), Color.blue(fill))
        )
        val radius = resources.getDimension(R.dimen.big)
        // The radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top two corners are rounded.
        val radii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        background.cornerRadii = radii
        layout.background = background
    }

    fun setTitle(title: String) {
        this.title?.text = title
    }

    fun setPack(pack: PackModel, isLocked: Boolean, type: PurchaseType) {
        purchasesView?.setLocked(pack, isLocked, type)
    }
}
