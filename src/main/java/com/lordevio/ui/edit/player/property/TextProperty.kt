/*
 * Describes one text overlay: the string shown, its Style, the start..end span (0 to 1 by default)
 * and the move transform from MoveProperty, all under the fixed key "text". Like the sticker
 * property, it can be copied, mapped to a FilterRange through a GlImageFilter built from its id,
 * and parceled. The Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.core.extensions.uniqueId
import com.lordevio.core.filter.multi.FilterRange
import com.lordevio.core.filter.overlay.GlImageFilter
import com.lordevio.ui.tools.editor.widget.text.Style

class TextProperty(
    value: String,
    style: Style = Style(),
    start: Float = 0f,
    end: Float = 1f,
    id: String = uniqueId(),
    translationX: Float = 0f,
    translationY: Float = 0f,
    pivotX: Float = 0f,
    pivotY: Float = 0f,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    rotation: Float = 0f
) : MoveProperty<String>(
    KEY,
    start,
    end,
    id,
    translationX,
    translationY,
    pivotX,
    pivotY,
    scaleX,
    scaleY,
    rotation
), Parcelable {

    /**
     * Value and style can be changed after construction, so the text and its look can be edited in
     * place. The key passed to the base class stays "text".
     */
    var value = value

    var style = style

    /**
     * The copy gets the same Style instance, not a duplicate, and it keeps the same id.
     */
    override fun copy() = TextProperty(
        value,
        style,
        start,
        end,
        id,
        translationX,
        translationY,
        pivotX,
        pivotY,
        scaleX,
        scaleY,
        rotation
    )

    fun toRange(): FilterRange = FilterRange(GlImageFilter(id), this)

    /**
     * Style is restored with its own class loader. A null string, style or id read here throws
     * because of the non-null assertions.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readParcelable<Style>(Style::class.java.classLoader)!!,
        source.readFloat(),
        source.readFloat(),
        source.readString()!!,
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(value)
        writeParcelable(style, 0)
        writeFloat(start)
        writeFloat(end)
        writeString(id)
        writeFloat(translationX)
        writeFloat(translationY)
        writeFloat(pivotX)
        writeFloat(pivotY)
        writeFloat(scaleX)
        writeFloat(scaleY)
        writeFloat(rotation)
    }

    override fun describeContents() = 0

    companion object {
        private const val KEY = "text"

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextProperty> {
            override fun createFromParcel(source: Parcel): TextProperty = TextProperty(source)
            override fun newArray(size: Int): Array<TextProperty?> = arrayOfNulls(size)
        }
    }
}
