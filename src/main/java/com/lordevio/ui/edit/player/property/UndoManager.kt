/*
 * Keeps a linear undo/redo history of property lists: steps holds snapshots and index marks the
 * current one. Each mutating call first drops the redo steps past index, then appends a copied
 * snapshot and advances index. It then pushes the current list and the undo/redo availability into
 * BehaviorSubjects, so a late subscriber still receives the latest state. Parceling stores steps
 * and index through readHistory and writeHistory.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import io.reactivex.subjects.BehaviorSubject

/**
 * current() reads steps[index], so index must stay within steps.
 */
class UndoManager(
        var steps: List<List<Property<*>>>,
        var index: Int
) : Parcelable {
    var history: BehaviorSubject<List<Property<*>>> = BehaviorSubject.create<List<Property<*>>>()
    var undo: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()
    var redo: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()


    constructor() : this(listOf<List<Property<*>>>(emptyList<Property<*>>()), 0)
    constructor(list: List<Property<*>>) : this(listOf(list), 0)

    /**
     * Runs after the subjects above exist, because initializers run in declaration order, so the
     * initial state is emitted at construction.
     */
    init {
        emitAll()
    }

    fun canRedo(): Boolean {
        // For example, 3 steps with index 1 gives true.
        return index < steps.size - 1
    }

    private fun dropRedo() {
        if (canRedo()) {
            // Keep only the steps up to the current one
            val newSteps = mutableListOf<List<Property<*>>>()
            // For example, 4 steps with index 1 keeps steps 0 and 1.
            steps.forEachIndexed { stepIndex, step ->
                if (stepIndex < index + 1) {
                    newSteps.add(step)
                }
            }
            steps = newSteps
        }
    }

    fun canUndo(): Boolean {
        return index > 0
    }

    fun redo() {
        if (canRedo()) {
            index++
            emitAll()
        }
    }

    fun undo() {
        if (canUndo()) {
            index--
            emitAll()
        }
    }

    /**
     * Appends an empty snapshot instead of deleting steps, so a clear can be undone.
     */
    fun clear() {
        dropRedo()
        saveToHistory(emptyList())
        emitAll()
    }

    private fun emitAll() {
        emitHistory()
        emitButtons()
    }

    private fun emitHistory() {
        history.onNext(current())
    }

    private fun emitButtons() {
        redo.onNext(canRedo())
        undo.onNext(canUndo())
    }

    /**
     * Emits only the button states, so history subscribers are not sent this snapshot.
     */
    fun save(properties: List<Property<*>>) {
        dropRedo()
        saveToHistory(copy(properties))
        emitButtons()
    }

    fun add(properties: List<Property<*>>, property: Property<*>) {
        dropRedo()
        saveToHistory(copy(properties + property))
        emitAll()
    }

    fun update(properties: List<Property<*>>, property: Property<*>) {
        dropRedo()
        val exist = properties.find { it.id == property.id }
        when {
            // Matched by id; the updated property ends up last in the list.
            exist != null -> saveToHistory(copy(properties - exist + property))
            else -> saveToHistory(copy(properties + property))
        }
        emitAll()
    }

    /**
     * Appends at the end and then advances index, so callers must call dropRedo first. Otherwise
     * index would land on an old redo step instead of the new snapshot.
     */
    private fun saveToHistory(save: List<Property<*>>) {
        steps = steps.plusElement(save)
        index++
    }

    fun remove(properties: List<Property<*>>, remove: Property<*>) {
        dropRedo()
        // When no property has that id, nothing is recorded or emitted, although redo steps are
        // already dropped.
        properties.find { it.id == remove.id }?.let { property ->
            val rest = properties - property
            saveToHistory(copy(rest))
            emitAll()
        }
    }

    fun current(): List<Property<*>> = steps[index]


    /**
     * Reads index after the steps, matching the order of writeToParcel.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
            readHistory(source),
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeHistory(dest, steps)
        writeInt(index)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UndoManager> = object : Parcelable.Creator<UndoManager> {
            override fun createFromParcel(source: Parcel): UndoManager = UndoManager(source)
            override fun newArray(size: Int): Array<UndoManager?> = arrayOfNulls(size)
        }
    }
}
