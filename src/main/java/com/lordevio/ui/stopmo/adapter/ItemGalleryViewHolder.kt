/*
 * Holds one gallery row: bind loads a file's image into the preview with Glide and wires the
 * delete icon to the optional listener, and setSelection swaps the frame background and shows the
 * delete icon only for the selected row.
 */
package com.lordevio.ui.stopmo.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show
import java.io.File
import stop.motion.app.R

class ItemGalleryViewHolder(val view: View, private val deleteListener: ((position: Int, file: File) -> Unit)?)
    : RecyclerView.ViewHolder(view) {

    var file: File? = null

    val preview: ImageView = view.findViewById(R.id.image)
    val delete: ImageView = view.findViewById(R.id.delete)
    val frame: FrameLayout = view.findViewById(R.id.frame)

    fun bind(file: File) {
        this.file = file
        Glide.with(preview.context)
                .load(file)
                .into(preview)

        // The position is read at click time, so it follows later shifts; with a null listener the
        // click does nothing.
        delete.setOnClickListener { deleteListener?.invoke(adapterPosition, file) }
    }

    fun setSelection(isSelection: Boolean) {
        if (isSelection) {
            frame.setBackgroundResource(R.drawable.v2_item_stopmo_select)
            delete.show()
        } else {
            frame.setBackgroundResource(R.drawable.v2_item_stopmo_unselect)
            delete.hide()
        }
    }
}
