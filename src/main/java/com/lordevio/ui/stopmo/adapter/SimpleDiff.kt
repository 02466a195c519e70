package com.lordevio.ui.stopmo.adapter

import androidx.recyclerview.widget.DiffUtil

/** Diffs two lists by equality of their items; a null list counts as empty. */
class SimpleDiff<T>(private val old: List<T>?, private val new: List<T>?) : DiffUtil.Callback() {

    override fun getOldListSize() = old?.size ?: 0

    override fun getNewListSize() = new?.size ?: 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        old!![oldItemPosition] == new!![newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        areItemsTheSame(oldItemPosition, newItemPosition)
}
