/*
 * Top banner of the subscription screen that shows either a looping video or a static image. The
 * choice comes from a remote-config variant read at construction. initPlayer must be called
 * separately to set the status-bar colour callback, configure the player and load the pro.mp4
 * asset.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.show
import com.lordevio.core.storage.AssetsHelper
import com.lordevio.ui.App
import kotlinx.android.synthetic.main.subsription_header_landing.view.*

class SubscriptionHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, stop.motion.app.R.layout.subsription_header_landing, this)
        initBackground(App.remoteConfig().getPremiumLandingVariant())
    }

    fun initPlayer(statusBarColorListener: ((Int) -> Unit)?) {
        player.statusBarColorListener = statusBarColorListener
        player.setResizeMode()
        player.setRepeat(true)
        player.cantTouchThis()

        player.setSource(AssetsHelper.getFullResourcePath("pro.mp4"))
    }

    private fun initBackground(variant: String) {
        // Any variant other than "image" or "default" leaves both views as the inflated layout
        // sets them.
        when (variant) {
            "image" -> {
                player.gone()
                image.show()
            }
            "default" -> {
                player.show()
                image.gone()
            }

        }
    }


}
