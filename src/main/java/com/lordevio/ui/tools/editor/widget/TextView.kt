/*
 * A text view bound to a TextProperty. Assigning property copies its transform, text, color, font
 * and alignment onto the view, and the overridden transform setters write each later change back
 * into that property. While a property is set, onDraw paints a Background from its style beneath
 * the text. id and property expose the binding through Propertable.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.lordevio.core.extensions.setResourceFont
import com.lordevio.ui.edit.player.property.MoveProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.tools.editor.widget.text.Background

class TextView : AppCompatTextView, Propertable {

  var property: TextProperty? = null
    set(value) {
      field = value
      field?.let {
        // Each of these assignments passes through the overridden setters below, which store the
        // same value back into the property, so its contents stay unchanged.
        translationX = it.translationX
        translationY = it.translationY
        pivotX = it.pivotX
        pivotY = it.pivotY
        scaleX = it.scaleX
        scaleY = it.scaleY
        rotation = it.rotation
        text = it.value
        setTextColor(it.style.textColor)
        setResourceFont(it.style.font)
        // Any alignment other than text start, text end or center leaves the previous gravity in
        // place.
        when (it.style.alignment) {
          View.TEXT_ALIGNMENT_TEXT_START -> gravity = Gravity.START or Gravity.CENTER
          View.TEXT_ALIGNMENT_TEXT_END -> gravity = Gravity.END or Gravity.CENTER
          View.TEXT_ALIGNMENT_CENTER -> gravity = Gravity.CENTER
        }
      }
      invalidate()
    }
  private val backgroundPaint = Background(context)

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  override fun onDraw(canvas: Canvas) {
    // Without a property, no background is drawn and only the text appears.
    property?.let { backgroundPaint.onDraw(canvas, this, it.style) }
    super.onDraw(canvas)
  }

  override fun id() = property?.id ?: "null"

  override fun property(): MoveProperty<*>? = property

  override fun setProperty(property: MoveProperty<*>?) {
    // An argument that is not a TextProperty leaves the view unbound, with property set to null.
    this.property = property as? TextProperty
  }

  /**
   * Sets property values
   * */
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
    super.setRotation(rotation)
  }
}
