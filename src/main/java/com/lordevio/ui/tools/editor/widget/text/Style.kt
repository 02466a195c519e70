/*
 * Holds a color, fill flag, font resource and alignment for editor text, and derives from them the
 * text color, the fill drawn behind lines and the selection color. It is parcelled as four ints,
 * so the Parcel constructor must read them in the same order writeToParcel writes them, with the
 * fill flag stored as 1 or 0.
 */
package com.lordevio.ui.tools.editor.widget.text

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.FontRes
import stop.motion.app.R

data class Style(
    private val color: Int,
    private val isFill: Boolean = false,
    @FontRes val font: Int = R.font.roboto,
    val alignment: Int = View.TEXT_ALIGNMENT_CENTER
) : Parcelable {
    /**
     * Gives an unfilled style in the first palette color.
     */
    constructor() : this(COLORS[WHITE])

    constructor(source: Parcel) : this(
            source.readInt(),
            1 == source.readInt(),
            source.readInt(),
            source.readInt()
    )

    val isFilled: Boolean
        get() = isFill

    // Filled styles use a contrasting text color over the fill
    val textColor: Int
        get() = if (isFilled) {
            // A white fill gets black text, a black fill gets white text, and any other fill, e.g.
            // the third palette entry, gets black text.
            when (color) {
                COLORS[WHITE] -> COLORS[BLACK]
                COLORS[BLACK] -> COLORS[WHITE]
                else -> COLORS[BLACK]
            }
        } else {
            color
        }

    /**
     * Unfilled styles report transparent, and Background skips drawing them.
     */
    val fillColor: Int
        get() = if (isFilled) color else Color.TRANSPARENT

    val selectColor: Int
        get() = color

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
        dest.writeInt(if (isFill) 1 else 0)
        dest.writeInt(font)
        dest.writeInt(alignment)
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val WHITE = 0
        private const val BLACK = 1
        /**
         * Parsed once into color ints; WHITE and BLACK index into this list, so its first two
         * entries must keep their order.
         */
        val COLORS = arrayOf(
                "#FFFFFF",
                "#000000",
                "#3897F1",
                "#70C04F",
                "#FDCB5C",
                "#FF8C2F",
                "#ED4A57",
                "#A308BB",
                "#DF8A8F"
        ).map { Color.parseColor(it) }

        @JvmField
        val CREATOR: Parcelable.Creator<Style> = object : Parcelable.Creator<Style> {
            override fun createFromParcel(source: Parcel) = Style(source)
            override fun newArray(size: Int): Array<Style?> = arrayOfNulls(size)
        }
    }
}
