/*
 * Shows a row of seven tool icons inflated from a layout and keeps exactly one of them as the
 * selected tool, starting with the filters icon. Each click, or a restored selection, passes
 * through the `selected` setter, which reports the tool's view id to `selectedListener`. The
 * selected id is saved into a `SavedState` parcel and matched back against the tool icons on
 * restore.
 */
package com.lordevio.ui.tools.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import stop.motion.app.R

class ToolsPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Receives the view id of each newly selected tool; it is null until a caller assigns it.
     */
    var selectedListener: ((id: Int) -> Unit)? = null

    private var selected: ImageView? = null
        set(value) {
            field = value
            value?.apply { selectedListener?.invoke(id) }
        }

    private var tools: Array<ImageView>? = null

    init {
        View.inflate(context, R.layout.v2_layout_tools_panel, this)

        // This runs in the initializer while `selectedListener` is still null, so the default
        // selection is never reported.
        selected = findViewById(editor.video.motion.fast.slow.R.id.filters)

        tools = arrayOf(
            findViewById(editor.video.motion.fast.slow.R.id.filters),
            findViewById(editor.video.motion.fast.slow.R.id.colorAdjustment),
            findViewById(editor.video.motion.fast.slow.R.id.frames),
            findViewById(editor.video.motion.fast.slow.R.id.text),
            findViewById(editor.video.motion.fast.slow.R.id.stickers),
            findViewById(editor.video.motion.fast.slow.R.id.record),
            findViewById(editor.video.motion.fast.slow.R.id.music)
        )

        tools?.forEach { it.setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        // The cast relies on this listener being attached only to the tool ImageViews.
        if (v != null) selected = v as ImageView
    }

    override fun onSaveInstanceState(): Parcelable {
        val parcelable = super.onSaveInstanceState()
        val state = SavedState(parcelable!!)
        // 0 is stored when nothing is selected.
        state.selected = selected?.id ?: 0

        return state
    }


    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        // Assigning through `selected` re-fires the listener with the restored id; if no tool has
        // that id, the current selection is left unchanged.
        tools?.forEach { if (it.id == state.selected) selected = it }
        super.onRestoreInstanceState(state.superState)
    }

    class SavedState : BaseSavedState {

        var selected = 0

        /**
         * Fields must be read in the same order that `writeToParcel` writes them.
         */
        constructor(parcel: Parcel) : super(parcel) {
            selected = parcel.readInt()
        }

        constructor(superState: Parcelable) : super(superState) {}

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(selected)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun newArray(size: Int) = arrayOfNulls<SavedState?>(size)
                override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
            }
        }
    }
}
