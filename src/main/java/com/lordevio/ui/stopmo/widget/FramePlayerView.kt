/*
 * Shows a full-size frame image under a play overlay. launch toggles the playing flag and hides
 * the overlay while playing, and pause forces the flag off and shows the overlay. Each new frame
 * is loaded with Glide, with no animation and the current drawable as placeholder, so the image
 * does not blank out between frames.
 */
package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show
import java.io.File
import kotlinx.android.synthetic.main.v2_layout_frame_player.view.*
import stop.motion.app.R

class FramePlayerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  var launched: Boolean = false

  init {
    View.inflate(context, R.layout.v2_layout_frame_player, this)
  }

  fun pause() {
    launched = false
    play.show()
  }

  fun launch(): Boolean {
    launched = !launched

    if (launched) {
      play.hide()
    } else {
      play.show()
    }
    return launched
  }

  fun changeFrame(file: File) {
    val options = RequestOptions()
      .dontAnimate()
      .placeholder(fullImage.drawable)
      .dontTransform()

    Glide.with(context)
      .load(file)
      .apply(options)
      .into(fullImage)
  }
}
