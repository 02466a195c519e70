package com.lordevio.ui.gallery.adapter

import com.lordevio.ui.gallery.model.MediaItem

/**
 * The picked items, in the order they were picked, at most max of them. onPick is told of a pick
 * made in single mode; onLimit when a pick goes over max; onChanged of the new count.
 */
class SelectManager(
    val max: Int,
    private val onPick: ((MediaItem) -> Unit)?,
    private val onLimit: () -> Unit,
    private val onChanged: (Int) -> Unit
) {

    var selected: MutableList<MediaItem> = mutableListOf()
        private set

    private val listeners = mutableListOf<() -> Unit>()

    fun setSelected(items: MutableList<MediaItem>) {
        selected = items
        notifyChanged()
    }

    fun count() = selected.size

    /** The place of the item in the selection, -1 when not picked. */
    fun indexOf(item: MediaItem) = selected.indexOf(item)

    fun pick(item: MediaItem) {
        onPick?.invoke(item)
    }

    /**
     * Picks the item, or drops it when it is picked already.
     */
    fun toggle(item: MediaItem) {
        when {
            selected.remove(item) -> Unit
            selected.size >= max -> return onLimit()
            else -> selected.add(item)
        }
        notifyChanged()
    }

    /** Told of every change of the selection (the lists that show it). */
    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: () -> Unit) {
        listeners -= listener
    }

    private fun notifyChanged() {
        listeners.forEach { it() }
        onChanged(selected.size)
    }
}
