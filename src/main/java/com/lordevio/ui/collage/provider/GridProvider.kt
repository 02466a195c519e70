/*
 * Loads collage layouts from a JSON raw resource once, when the provider is built, and parses them
 * with Gson into Layouts. getGrid turns the layouts for a photo count into Grid values through
 * map. Counts 0 and 1 are answered without the JSON. Larger counts are capped at Grid.MAX.
 */
package com.lordevio.ui.collage.provider

import android.content.Context
import android.graphics.RectF
import com.google.gson.Gson
import java.io.BufferedReader
import stop.motion.app.R

class GridProvider(val context: Context) {

    /**
     * Parsing happens eagerly on the thread that constructs the provider; the `use` call closes
     * the reader after reading.
     */
    private val layouts: Layouts = context.resources.openRawResource(R.raw.collage_layouts)
        .bufferedReader().run {
            use(BufferedReader::readText)
        }
        .let { Gson().fromJson(it, Layouts::class.java) }

    fun getGrid(count: Int): List<Grid> {
        if (count == 0) return listOf(Grid.zero())
        if (count == 1) return listOf(Grid.one())
        // For example, count 12 looks up key "9". A negative count or a key missing from the JSON
        // throws IllegalStateException.
        return layouts.layouts[minOf(count, Grid.MAX).toString()]?.map { Companion.map(it) }
            ?: error("")
    }


    companion object {
        /**
         * Converts origin plus size into left, top, right, bottom. For example, origin (0.5, 0)
         * with width 0.5 and height 1 gives RectF(0.5, 0, 1, 1).
         */
        fun map(layout: Layout): Grid =
            Grid(
                layout.slots.map {
                    RectF(
                        it.origin.x,
                        it.origin.y,
                        it.origin.x + it.width,
                        it.origin.y + it.height
                    )
                })
    }

    data class Slot(
        val width: Float,
        val height: Float,
        val origin: Position
    ) {
        data class Position(
            val x: Float,
            val y: Float
        )
    }

    data class Layout(val slots: List<Slot>)

    /**
     * Keys are photo counts written as strings, matching the lookup in getGrid.
     */
    data class Layouts(val layouts: Map<String, List<Layout>>)
}
