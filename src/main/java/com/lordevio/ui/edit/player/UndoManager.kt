/*
 * Keeps a linear undo/redo history of editing states, each pairing a SourceComposite with a
 * playback position in milliseconds. The index points at the current step; undo and redo move it,
 * and save cuts off any redo steps before appending. After every change, BehaviorSubjects publish
 * the current step and whether undo and redo are possible, so new subscribers get the latest state
 * at once. The history can be written to and rebuilt from a Parcel.
 */
package com.lordevio.ui.edit.player

import android.os.Parcel
import android.os.Parcelable
import io.reactivex.subjects.BehaviorSubject

class UndoManager(var steps: List<Step>, var index: Int) : Parcelable {

    /**
     * Starts with a single step at position 0, so undo and redo both begin unavailable.
     */
    constructor(sourceComposite: SourceComposite) : this(listOf(Step(sourceComposite, 0)), 0)

    var history: BehaviorSubject<Step> = BehaviorSubject.create()
    var undo: BehaviorSubject<Boolean> = BehaviorSubject.create()
    var redo: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * This must follow the subject declarations, because property initializers and init blocks run
     * in order and the subjects would otherwise be unset.
     */
    init {
        emitAll()
    }

    fun canRedo(): Boolean {
        return index < steps.size - 1
    }

    // Discards every step after the current one
    private fun dropRedo() {
        if (canRedo()) {
            // Keeps indices 0..index. For example, 5 steps with index 2 leaves 3 steps.
            steps = steps.filterIndexed { i, _ -> i < index + 1 }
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
     * Trimming first lets the new step land right after the current one. For example, 4 steps at
     * index 1 become 2 steps, then 3 at index 2, with redo false.
     */
    fun save(source: SourceComposite, positionMs: Long) {
        dropRedo()
        saveToHistory(source, positionMs)
        emitAll()
    }

    private fun saveToHistory(source: SourceComposite, positionMs: Long) {
        steps = steps + Step(source, positionMs)
        index++
    }

    fun current() = steps[index]

    /**
     * Reads in the same order writeToParcel writes, list then index, and init re-emits the
     * restored state.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Step.CREATOR)!!,
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(steps)
        parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class Step(val source: SourceComposite, val positionMs: Long) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readParcelable<SourceComposite>(SourceComposite::class.java.classLoader)!!,
            parcel.readLong()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Step(parcel) reads the source and then the position, so this order must match it.
            parcel.writeParcelable(source, 0)
            parcel.writeLong(positionMs)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Step> = object : Parcelable.Creator<Step> {
                override fun createFromParcel(parcel: Parcel): Step {
                    return Step(parcel)
                }

                override fun newArray(size: Int): Array<Step?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UndoManager> = object : Parcelable.Creator<UndoManager> {
            override fun createFromParcel(parcel: Parcel): UndoManager {
                return UndoManager(parcel)
            }

            override fun newArray(size: Int): Array<UndoManager?> {
                return arrayOfNulls(size)
            }
        }
    }
}
