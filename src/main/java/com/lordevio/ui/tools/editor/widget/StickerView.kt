/*
 * A frame that shows a sticker image and keeps its transform in sync with a StickerProperty in
 * both directions. Assigning property copies translation, pivot and scale onto the frame, copies
 * mirroring and rotation onto the inner image, and loads the image with Glide. The overridden
 * setters then write each later transform change back into the property. A click toggles the
 * mirror flag.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.lordevio.ui.edit.player.property.MoveProperty
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.tools.editor.OnItemClickListener

import editor.video.motion.fast.slow.R

class StickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnItemClickListener, Propertable {

  var property: StickerProperty? = null
    set(value) {
      field = value
      field?.let {
        translationX = it.translationX
        translationY = it.translationY
        pivotX = it.pivotX
        pivotY = it.pivotY
        scaleX = it.scaleX
        scaleY = it.scaleY
        // Mirroring is a negative horizontal scale on the inner image only, so the frame's own
        // scaleX stays as stored.
        if (it.inverse) findViewById<ImageView>(R.id.image).scaleX = -1f
        else findViewById<ImageView>(R.id.image).scaleX = 1f
        findViewById<ImageView>(R.id.image).rotation = it.rotation
        Glide.with(this)
            .load(it.key.path)
            .into(findViewById<ImageView>(R.id.image))
      }
      invalidate()
    }

  /**
   * Returns the literal string "null" when no property is attached.
   */
  override fun id() = property?.id ?: "null"

  override fun property(): MoveProperty<*>? = property

  override fun setProperty(property: MoveProperty<*>?) {
    // An argument of any other type clears the sticker's property instead of throwing.
    this.property = property as? StickerProperty
  }

  override fun onClick(view: View) {
    property?.let {
      it.inverse = !it.inverse

      if (it.inverse) findViewById<ImageView>(R.id.image).scaleX = -1f
      else findViewById<ImageView>(R.id.image).scaleX = 1f
    }
  }

  override fun onLongClick(view: View) {

  }

  override fun setTranslationX(translationX: Float) {
    property?.translationX = translationX
    super.setTranslationX(translationX)
  }

  override fun setTranslationY(translationY: Float) {
    property?.translationY = translationY
    super.setTranslationY(translationY)
  }

  override fun setPivotX(pivotX: Float) {
    property?.pivotX = pivotX
    super.setPivotX(pivotX)
  }

  override fun setPivotY(pivotY: Float) {
    property?.pivotY = pivotY
    super.setPivotY(pivotY)
  }

  override fun setScaleX(scaleX: Float) {
    property?.scaleX = scaleX
    super.setScaleX(scaleX)
  }

  override fun setScaleY(scaleY: Float) {
    property?.scaleY = scaleY
    super.setScaleY(scaleY)
  }

  override fun setRotation(rotation: Float) {
    property?.rotation = rotation
    // Rotation goes to the inner image rather than the frame, and super is not called, so the
    // frame's own rotation does not change.
    findViewById<ImageView>(R.id.image).rotation = rotation
  }
}
