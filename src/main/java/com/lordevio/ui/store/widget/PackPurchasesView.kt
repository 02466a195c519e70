/*
 * Purchase panel for one pack, inflated from layout_pack_purchase, with a pro button and an unlock
 * button; purchase requests leave through purchaseClickListener as SKU strings. setLocked switches
 * unlock between a free or buy offer and an unlocked badge. setProHint turns unlock into a plain
 * status line, and onlyUnlock and onlyPro change which buttons stay in the row. A GIFT pack is
 * unlocked in place: the click calls unlockPack, plays confetti and rebinds the view as unlocked,
 * without involving the listener.
 */
package com.lordevio.ui.store.widget

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.data.entities.PurchaseType
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.onClick
import com.lordevio.core.extensions.show
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApps

import kotlinx.android.synthetic.main.layout_pack_purchase.view.*

import stop.motion.app.R

class PackPurchasesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Receives InApps.PRO.sku from the pro button, or pack.sku from the unlock button of a locked
     * pack that is not a gift.
     */
    var purchaseClickListener: ((String) -> Unit)? = null

    init {
        View.inflate(context, R.layout.layout_pack_purchase, this)
        pro.onClick { purchaseClickListener?.invoke(InApps.PRO.sku) }
    }

    /**
     * Strips the button look from unlock: no background, no padding, multiple lines, start
     * gravity, white text and no click listener. The result reads as a status message.
     */
    fun setProHint() {
        unlock.setText(R.string.purchased_status)
        pro.gone()
        onlyUnlock()
        unlock.setBackgroundResource(0)
        unlock.setTextColor(Color.WHITE)
        unlock.setSingleLine(false)
        unlock.setOnClickListener(null)
        unlock.gravity = Gravity.START
        unlock.setPadding(0, 0, 0, 0)
    }

    /**
     * Clones the current constraints of purchasesLayout and then connects the end of unlock to the
     * parent's end with an R.dimen.normal margin. Cloning first keeps every other constraint as it
     * was.
     */
    fun onlyUnlock() {
        purchasesLayout.apply {
            ConstraintSet()
                .apply {
                    clone(purchasesLayout)
                    connect(R.id.unlock, ConstraintSet.END, R.id.purchasesLayout, ConstraintSet.END, resources.getDimension(R.dimen.normal).toInt())
                }
                .applyTo(this)
        }
    }

    fun onlyPro() = unlock.gone()

    /**
     * When isLocked is false, type is ignored and the unlocked state is shown. When it is true,
     * the label and the click behaviour both depend on type.
     */
    fun setLocked(pack: PackModel, isLocked: Boolean, type: PurchaseType) {
        if (isLocked) {
            if (type == PurchaseType.GIFT) unlock.setText(R.string.store_free)
            else setBuyTextButton(pack)
            unlock.setBackgroundResource(R.drawable.v2_button_white_shape)
            unlock.setTextColor(ContextCompat.getColor(context, R.color.main_back))
            unlock.onClick {
                if (type == PurchaseType.GIFT) {
                    App.purchases().unlockPack(pack)
                    confetti.show()
                    // Rebinding as unlocked sets the click listener of unlock to null and hides
                    // pro, so a second tap does nothing.
                    setLocked(pack, false, type)
                    confetti.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        // Hides confetti once the animation has finished playing; the other
                        // animator callbacks are empty.
                        override fun onAnimationEnd(animation: Animator?) {
                            confetti.gone()
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    confetti.playAnimation()
                } else {
                    purchaseClickListener?.invoke(pack.sku)
                }
            }
        } else {
            unlock.setText(R.string.store_unlocked)
            pro.gone()
            onlyUnlock()
            unlock.setBackgroundResource(R.drawable.btn_inapp_shape_unlocked)
            unlock.setTextColor(Color.WHITE)
            unlock.setOnClickListener(null)
        }
    }

    /**
     * A blank price from getPrice falls back to the store_buy_button_empty text, so an empty price
     * is never formatted into store_buy_button.
     */
    private fun setBuyTextButton(pack: PackModel) {
        pack.let {
            val price = App.purchases().getPrice(it.sku)
            if (price.isNotBlank()) unlock.text = resources.getString(R.string.store_buy_button, price)
            else unlock.setText(R.string.store_buy_button_empty)
        }
    }
}
