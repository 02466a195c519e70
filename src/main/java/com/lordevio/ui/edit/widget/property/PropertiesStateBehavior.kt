/*
 * Holds the scroll offset and the selected property, and publishes every change through
 * BehaviorSubjects that replay the latest value to new subscribers. Selections are wrapped in
 * Optional because RxJava subjects cannot emit null.
 */
package com.lordevio.ui.edit.widget.property

import com.lordevio.ui.edit.player.property.Property
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.max
import kotlin.math.min

class PropertiesStateBehavior constructor(val width: Int) {
    var offsetValue = 0
    var selectedPropertyValue: Property<*>? = null

    val offset: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    val selectProperty: BehaviorSubject<Optional<Property<*>?>> =
        BehaviorSubject.createDefault(Optional<Property<*>?>(null))

    fun onScroll(dx: Int): Int {
        val value = offsetValue
        offsetValue = min(max(dx + offsetValue, 0), width)
        offset.onNext(offsetValue)
        // Returns the distance actually moved after clamping to 0..width; from 90 with width 100,
        // dx 30 returns 10.
        return offsetValue - value
    }

    fun onSelect(property: Property<*>?) {
        selectedPropertyValue = property
        selectProperty.onNext(asOptional(property))
    }

    private fun <T> asOptional(value: T?): Optional<T?> {
        return Optional(value)
    }

    data class Optional<T>(
        val value: T?
    )
}
