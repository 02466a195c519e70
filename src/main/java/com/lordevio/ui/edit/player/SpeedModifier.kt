package com.lordevio.ui.edit.player

import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.SpeedProperty

/**
 * Sets the player's speed from the speed range under the playback position; outside every range
 * the speed is 1.
 */
class SpeedModifier(private val player: BasePlayer<*>) {

    private var properties: List<SpeedProperty> = emptyList()

    fun setProperties(properties: List<Property<*>>) {
        this.properties = properties.filterIsInstance<SpeedProperty>()
    }

    fun interval(value: Float) {
        player.speed = properties.find { it.isIn(value) }?.speed() ?: 1f
    }
}
