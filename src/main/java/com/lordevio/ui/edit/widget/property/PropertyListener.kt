/*
 * Callbacks for property events; only onSelect takes null, and onSettings has an empty default, so
 * implementers need not override it.
 */
package com.lordevio.ui.edit.widget.property

import com.lordevio.ui.edit.player.property.Property

interface PropertyListener {
  fun onSelect(property: Property<*>?)
  fun onChange(property: Property<*>)
  fun onDouble(property: Property<*>)
  fun onRemove(property: Property<*>)
  fun onHandles(property: Property<*>)
  fun onSettings(property: Property<*>) {
  }
}
