/*
 * An editable text field that paints a Background behind its text from the current Style and
 * reports the back key through a callback. Assigning style applies font, color and alignment
 * gravity and then requests a redraw. onDraw passes that same style to the Background before the
 * text is drawn.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import com.lordevio.core.extensions.setResourceFont
import com.lordevio.ui.tools.editor.widget.text.Background
import com.lordevio.ui.tools.editor.widget.text.Style

class EditTextView : AppCompatEditText {

  var onBackListener: (() -> Unit)? = null
  /**
   * Applies font, color and alignment on assignment; alignments other than text start, text end
   * and center keep the previous gravity.
   */
  var style = Style()
    set(value) {
      field = value
      setResourceFont(style.font)
      setTextColor(style.textColor)
      when (style.alignment) {
        View.TEXT_ALIGNMENT_TEXT_START -> gravity = Gravity.START or Gravity.CENTER
        View.TEXT_ALIGNMENT_TEXT_END -> gravity = Gravity.END or Gravity.CENTER
        View.TEXT_ALIGNMENT_CENTER -> gravity = Gravity.CENTER
      }
      invalidate()
    }
  private val backgroundPaint = Background(context)

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  override fun onDraw(canvas: Canvas) {
    // The background is drawn first so that the text from super.onDraw lands on top of it.
    backgroundPaint.onDraw(canvas, this, style)
    super.onDraw(canvas)
  }

  override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {

    if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
      onBackListener?.invoke()
      // The listener fires only on key release, so it runs once per press. Returning false leaves
      // the event unconsumed, so the usual back handling still runs afterwards.
      return false
    }
    return super.onKeyPreIme(keyCode, event)
  }
}
