/*
 * Picks this purchase button's background from the remote-config trial color variant, once, when
 * the view is built on top of ButtonProView.
 */
package com.lordevio.ui.store.widget

import android.content.Context
import android.util.AttributeSet

import com.lordevio.ui.App

import stop.motion.app.R

class SubscribeButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ButtonProView(context, attrs, defStyleAttr) {
    init {
        // The variant is read only here, so a config change after inflation does not restyle an
        // existing button.
        initBackground(App.remoteConfig().getTrialColorVariant())
    }

    private fun initBackground(variant: String) {
        // Unknown variants keep the default background
        val backgroundDrawable = when (variant) {
            "default" -> R.drawable.v2_button_accent_shape
            "green" -> R.drawable.trial_button_shape_green
            "cyan" -> R.drawable.trial_button_shape_cyan
            else -> return
        }

        // Only reached for the three known variants.
        setBackgroundResource(backgroundDrawable)
    }
}
