/*
 * Turns picker values into label text: a speed becomes a multiplication sign plus the number with
 * up to two decimals, so 1.5 gives ×1.5, and a stop value picks a string resource by its whole
 * part.
 */
package com.lordevio.ui.speed.widget.picker

import com.lordevio.ui.App
import java.text.NumberFormat
import java.util.Locale
import stop.motion.app.R

object PickerFormatter {

    private val numberFormat = NumberFormat.getInstance(Locale.ENGLISH).apply {
        maximumFractionDigits = 2
    }

    val speedFormatter: (Float) -> String = { "×${numberFormat.format(it)}" }

    val stopFormatter: (Float) -> String = {
        when (val value = it.toInt()) {
            1 -> App.context().getString(R.string.stop_manual)
            2 -> App.context().getString(R.string.stop_auto, "$value")
            else -> App.context().getString(R.string.interval, "$value")
        }
    }
}
