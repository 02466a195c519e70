/*
 * Describes a collage background as one of a colour int, a gradient or an image, and parcels it.
 * The background property returns whichever field is set, and its setter clears the other two so
 * only one stays non-null. Enum values travel through the parcel as ordinals written with
 * writeValue, so a null field stays null when read back.
 */
package com.lordevio.ui.collage.widget.preview

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.enums.CollageGradient
import com.lordevio.ui.collage.enums.CollageImage

data class CollageBackground(var color: Int? = null,
                             var gradient: CollageGradient? = null,
                             var image: CollageImage? = null) : Parcelable {

    /**
     * If the constructor set more than one field, colour wins over gradient and gradient over
     * image; with all three null the getter throws IllegalArgumentException.
     */
    var background: Any
        get() {
            color?.let { return color!! }
            gradient?.let { return gradient!! }
            if (image == null) throw IllegalArgumentException()
            return image!!
        }
        set(value) {
            when (value) {
                is Int -> {
                    color = value
                    gradient = null
                    image = null
                }
                is CollageGradient -> {
                    color = null
                    gradient = value
                    image = null
                }
                is CollageImage -> {
                    color = null
                    gradient = null
                    image = value
                }
                else -> throw IllegalArgumentException()
            }
        }

    /**
     * Reads three values in the order writeToParcel writes them; ordinals map back through
     * values(), so reordering the enum constants would change what an already written parcel
     * restores.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as Int?, // color
            parcel.readValue(Int::class.java.classLoader)?.run { CollageGradient.values()[this as Int] }, // gradient
            parcel.readValue(Int::class.java.classLoader)?.run { CollageImage.values()[this as Int] } // image
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(color)
        parcel.writeValue(gradient?.ordinal)
        parcel.writeValue(image?.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isColor() = color != null

    fun isImage() = image != null

    fun isGradient() = gradient != null

    /**
     * A plain colour is never premium; the image flag is checked before the gradient flag.
     */
    fun isPremium() = when {
        isImage() -> image!!.premium
        isGradient() -> gradient!!.premium
        else -> false
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageBackground> = object : Parcelable.Creator<CollageBackground> {
            override fun createFromParcel(parcel: Parcel): CollageBackground {
                return CollageBackground(parcel)
            }

            override fun newArray(size: Int): Array<CollageBackground?> {
                return arrayOfNulls(size)
            }
        }

    }
}
