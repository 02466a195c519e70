/*
 * Shows a single property by giving PropertiesView a one-element list and picking the preview
 * image by the property's type.
 */
package com.lordevio.ui.edit.widget.property

import android.content.Context
import android.util.AttributeSet
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.StickerProperty
import kotlin.jvm.JvmOverloads

class PropertyView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : PropertiesView(context, attrs, defStyleAttr), ScrollDelegate {

  var property: Property<*>?
    get() = properties.firstOrNull()
    set(value) {
      // Setting the same property again skips the list rebuild and the redraw.
      if (properties.isEmpty() || properties[0] != value) {
        if (value != null) {
          properties = listOf<Property<*>>(value)
          // Filter and frame properties preview a resource, sticker properties a path, and any
          // other type clears the image.
          when (value) {
            is FilterProperty -> draw.image = value.key.previewRes
            is FrameProperty -> draw.image = value.key.previewRes
            is StickerProperty -> draw.image = value.key.path
            else -> draw.image = null
          }
        } else properties = emptyList()
        invalidate()
      }
    }
}
