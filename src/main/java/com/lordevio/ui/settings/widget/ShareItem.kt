/*
 * Builds a share row from XML attributes: title, subtitle, icon and a flag that marks it as a
 * social-network row. Plain rows show the divider line and load the given icon with Glide. Social
 * rows hide the line and replace the icon, title and subtitle with VK or Facebook values,
 * depending on Share.canShowVK. The layout is inflated before the attributes are applied because
 * every step looks up its child views.
 */
package com.lordevio.ui.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show
import com.lordevio.core.utils.Share

import stop.motion.app.R

class ShareItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.v2_item_share, this)
        initAttributes(context, attrs, defStyleAttr, 0)
    }

    private fun initAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(
                attrs,
                editor.video.motion.fast.slow.R.styleable.ShareItem,
                defStyleAttr,
                defStyleRes
            )
            try {
                // Title and subtitle come from XML first; on a social row setSocialNetwork
                // overwrites both, so the XML text only stays on plain rows.
                findViewById<TextView>(editor.video.motion.fast.slow.R.id.title).text = a.getString(editor.video.motion.fast.slow.R.styleable.ShareItem_shareTitle)
                findViewById<TextView>(editor.video.motion.fast.slow.R.id.sub).text = a.getString(editor.video.motion.fast.slow.R.styleable.ShareItem_shareSub)

                // Falls back to the Instagram share drawable when shareIcon is absent; this value
                // is only loaded on the non-social branch.
                val iconId = a.getResourceId(
                    editor.video.motion.fast.slow.R.styleable.ShareItem_shareIcon,
                    R.drawable.ic_share_instagram
                )

                // Defaults to false, so a row that does not set the flag is treated as a plain
                // row.
                val isSocial = a.getBoolean(editor.video.motion.fast.slow.R.styleable.ShareItem_shareIsSocial, false)
                if (isSocial) {
                    findViewById<View>(editor.video.motion.fast.slow.R.id.line).hide()
                    setSocialNetwork()
                }else {
                    findViewById<View>(editor.video.motion.fast.slow.R.id.line).show()
                    Glide.with(context).load(iconId)
                        .into(findViewById<ImageView>(editor.video.motion.fast.slow.R.id.icon))
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup or the Glide
                // call throws.
                a.recycle()
            }
        }
    }

    /**
     * Check what social networks on the device
     * if VK is not exist, set Facebook settings
     * if VK exist, set VK settings
     */
    private fun setSocialNetwork() {
        // Runs during construction, after the XML strings were set, so these resource strings
        // replace them; the choice is made once at inflation and is not checked again.
        if (Share.canShowVK(context)) {
            Glide.with(context).load(R.drawable.v2_ic_share_vk)
                .into(findViewById<ImageView>(editor.video.motion.fast.slow.R.id.icon))
            findViewById<TextView>(editor.video.motion.fast.slow.R.id.title).text =
                resources.getString(R.string.social_title_vk)
            findViewById<TextView>(editor.video.motion.fast.slow.R.id.sub).text =
                resources.getString(R.string.social_account_vk)
        } else {
            Glide.with(context).load(R.drawable.ic_share_facebook)
                .into(findViewById<ImageView>(editor.video.motion.fast.slow.R.id.icon))
            findViewById<TextView>(editor.video.motion.fast.slow.R.id.title).text =
                resources.getString(R.string.social_title_facebook)
            findViewById<TextView>(editor.video.motion.fast.slow.R.id.sub).text =
                resources.getString(R.string.social_account_facebook)
        }
    }
}
