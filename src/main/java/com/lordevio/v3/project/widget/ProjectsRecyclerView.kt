/*
 * Lays out projects in a grid whose column count comes from the grid_gallery_count integer
 * resource, so the count can differ per resource configuration.
 */
package com.lordevio.v3.project.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordevio.ui.base.extensions.dimenInt as dimensionPixels
import com.lordevio.ui.common.widget.decorator.GridSpacingItemDecoration

import stop.motion.app.R

class ProjectsRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        val spanCount = resources.getInteger(R.integer.grid_gallery_count)
        layoutManager = GridLayoutManager(context, spanCount)
        // The decoration gets the same span count as the layout manager, so its spacing lines up
        // with the grid's columns.
        addItemDecoration(GridSpacingItemDecoration(spanCount,
            context.dimensionPixels(R.dimen.projects_spacing_vertical), false))
    }
}
