/*
 * Lets a Property act as a FilterHolder: it builds its Filter lazily through the subclass's
 * createFilter on the first getFilter call and returns that same instance after that.
 */
package com.lordevio.ui.edit.player.property

import filter.Filter
import filter.FilterHolder

abstract class BaseFilterProperty<T : Any>
constructor(value: T, min: Float, max: Float, id: String) : Property<T>(value, min, max, id), FilterHolder {

    private var filterBacking: Filter? = null

    override fun getFilter(): Filter {
        if (filterBacking == null) {
            filterBacking = createFilter()
        }
        return filterBacking!!
    }

    abstract fun createFilter(): Filter

}
