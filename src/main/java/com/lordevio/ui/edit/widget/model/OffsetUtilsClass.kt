package com.lordevio.ui.edit.widget.model

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Reads how far a frames timeline (a space item, the frames, a space item) is scrolled: the px
 * of the frames that lies under the middle of the list.
 */
class OffsetUtils(private val context: Context, private val llm: LinearLayoutManager) {

    fun offset(frames: List<FrameModelView>?): Int {
        val models = frames ?: return 0
        val child = llm.getChildAt(0) ?: return 0
        val position = llm.getPosition(child)
        // Where px 0 of the frames lies on screen
        val framesStart = when {
            position == 0 -> child.right
            position <= models.size -> child.left - models[position - 1].startPx
            else -> child.left - models.width()
        }
        return llm.width / 2 - framesStart
    }
}
