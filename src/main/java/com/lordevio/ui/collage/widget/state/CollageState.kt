/*
 * Holds the collage's cell models, its optional grid, background, radius, distance and the editing
 * and loop flags, and makes them parcelable by hand. A Parcel is read by position, so
 * writeToParcel and the Parcel constructor must keep the same seven-field order. Adding a field
 * means changing both of them together.
 */
package com.lordevio.ui.collage.widget.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.preview.CollageBackground

data class CollageState(
    val models: List<CellModel> = emptyList(),
    val grid: Grid? = null,
    val background: CollageBackground = CollageBackground(Color.BLACK),
    val radius: Float = 0F,
    val distance: Float = 0.25F,
    val isEditing: Boolean = false,
    val isLoop: Boolean = true
) : Parcelable {

    /**
     * readList fills a fresh ArrayList using CellModel's class loader. The grid can come back null
     * because writeParcelable also takes a null grid, but the background is forced non-null with
     * !!.
     */
    constructor(source: Parcel) : this(
        ArrayList<CellModel>().apply { source.readList(this, CellModel::class.java.classLoader) },
        source.readParcelable<Grid>(Grid::class.java.classLoader),
        source.readParcelable<CollageBackground>(CollageBackground::class.java.classLoader)!!,
        source.readFloat(),
        source.readFloat(),
        1 == source.readInt(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(models)
        dest.writeParcelable(grid, 0)
        dest.writeParcelable(background, 0)
        dest.writeFloat(radius)
        dest.writeFloat(distance)
        // Each Boolean is written as 1 or 0, and the constructor reads it back as true only when
        // the value is 1.
        dest.writeInt(if (isEditing) 1 else 0)
        dest.writeInt(if (isLoop) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageState> = object : Parcelable.Creator<CollageState> {
            override fun createFromParcel(source: Parcel): CollageState = CollageState(source)
            override fun newArray(size: Int): Array<CollageState?> = arrayOfNulls(size)
        }
    }
}
