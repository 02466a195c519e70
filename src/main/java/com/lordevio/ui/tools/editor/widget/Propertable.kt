package com.lordevio.ui.tools.editor.widget

import com.lordevio.ui.edit.player.property.MoveProperty

/**
 * An overlay view bound to a movable property: id is the property's id.
 */
interface Propertable {
    fun id(): String
    fun property(): MoveProperty<*>?
    fun setProperty(property: MoveProperty<*>?)
}
