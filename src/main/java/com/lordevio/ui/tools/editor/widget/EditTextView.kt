package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

import com.lordevio.core.extensions.setResourceFont
import com.lordevio.ui.tools.editor.widget.text.Background
import com.lordevio.ui.tools.editor.widget.text.Style

class EditTextView : AppCompatEditText {

  var onBackListener: (() -> Unit)? = null
  /**
   * Applies font, color and alignment on assignment; alignment codes other than 2, 3 and 4 keep
   * the previous gravity.
   */
  var style = Style()
    set(value) {
      field = value
      setResourceFont(style.font)
      setTextColor(style.textColor)
      // Alignment codes: 2 = left, 3 = right, 4 = center
      when (style.alignment) {
        2 -> gravity = Gravity.START or Gravity.CENTER
        3 -> gravity = Gravity.END or Gravity.CENTER
        4 -> gravity = Gravity.CENTER
      }
      invalidate()
    }
  private val backgroundPaint = Background(context)

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  override fun onDraw(canvas: Canvas) {
    // Background is painted first so the text is drawn over it.
    backgroundPaint.onDraw(canvas, this, style)
    super.onDraw(canvas)
  }

  override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {

    // Fires once per back press, on release; returning false leaves the event unconsumed so normal
    // back handling still runs.
    if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
      onBackListener?.invoke()
      return false
    }
    return super.onKeyPreIme(keyCode, event)
  }
}
