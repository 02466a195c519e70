/*
 * Holds an editing project: the original sources, the input data for each processing step and the
 * Uri each step produced, passed between screens as a Parcelable. currentSource() walks the result
 * Uris in a fixed priority and falls back to the sources, and wasProcessing() and uri() build on
 * it. Parcelling writes the fields one by one in declaration order, and the Parcel constructor
 * must read them back in exactly that order.
 */
package com.lordevio.ui.router

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.processing.CollageProcessingData
import com.lordevio.ui.collage.widget.state.CollageState
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData

/**
 * Every field defaults to null or None, so a project can hold only the steps done so far, and as a
 * data class copy() can add one result while keeping the rest.
 */
data class Project(
    val sources: SourceComposite? = null,
    val collageState: CollageState? = null,
    val cutProcessing: SourceComposite? = null,
    val cutResult: Uri? = null,
    val collageProcessing: CollageProcessingData? = null,
    val reverseResult: Uri? = null,
    val stopResult: Uri? = null,
    val speedProcessing: List<SpeedProperty>? = null,
    val speedResult: Uri? = null,
    val toolsProcessing: ToolsProcessingData? = null,
    val toolsResult: Uri? = null,
    val collageImageResult: Uri? = null,
    val type: Action = Action.None,
    val processing: Processing = Processing.None
) : Parcelable {

    /**
     * Parcelled by ordinal, so reordering constants changes which one an int decodes to.
     */
    enum class Processing {
        None, Cut, Merge, Speed, Reverse, CutReverse, Tools, StopMotion, Collage
    }

    // The first available processing result, in this order, wins over the original sources.
    fun currentSource(): SourceComposite? {
        toolsResult?.let { return SourceComposite(it) }
        speedResult?.let { return SourceComposite(it) }
        reverseResult?.let { return SourceComposite(it) }
        cutResult?.let { return SourceComposite(it) }
        stopResult?.let { return SourceComposite(it) }
        return sources
    }

    /**
     * With only sources set, currentSource() returns sources itself and this gives false, while
     * any result Uri yields a new SourceComposite compared against sources.
     */
    fun wasProcessing(): Boolean = if (stopResult != null && sources == null) true else currentSource() != sources

    fun isCollagePhoto() = collageImageResult != null

    /**
     * Only these two modes count as complex.
     */
    fun isComplexSources() = type == Action.Collage || type == Action.Merge

    /**
     * Null when there is neither a result nor sources.
     */
    fun uri() = currentSource()?.singleUri()

    constructor(source: Parcel) : this(
        source.readParcelable<SourceComposite>(SourceComposite::class.java.classLoader),
        source.readParcelable<CollageState>(CollageState::class.java.classLoader),
        source.readParcelable<SourceComposite>(SourceComposite::class.java.classLoader),
        source.readParcelable<Uri>(Uri::class.java.classLoader),
        source.readParcelable<CollageProcessingData>(CollageProcessingData::class.java.classLoader),
        source.readParcelable<Uri>(Uri::class.java.classLoader),
        source.readParcelable<Uri>(Uri::class.java.classLoader),
        source.createTypedArrayList(SpeedProperty.CREATOR),
        source.readParcelable<Uri>(Uri::class.java.classLoader),
        source.readParcelable<ToolsProcessingData>(ToolsProcessingData::class.java.classLoader),
        source.readParcelable<Uri>(Uri::class.java.classLoader),
        source.readParcelable<Uri>(Uri::class.java.classLoader),
        Action.values()[source.readInt()],
        Processing.values()[source.readInt()]
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sources, 0)
        dest.writeParcelable(collageState, 0)
        dest.writeParcelable(cutProcessing, 0)
        dest.writeParcelable(cutResult, 0)
        dest.writeParcelable(collageProcessing, 0)
        dest.writeParcelable(reverseResult, 0)
        dest.writeParcelable(stopResult, 0)
        // A null list is written as a -1 length, which createTypedArrayList reads back as null.
        dest.writeTypedList(speedProcessing)
        dest.writeParcelable(speedResult, 0)
        dest.writeParcelable(toolsProcessing, 0)
        dest.writeParcelable(toolsResult, 0)
        dest.writeParcelable(collageImageResult, 0)
        // For example, Action.Reverse is written as 4.
        dest.writeInt(type.ordinal)
        dest.writeInt(processing.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Project> = object : Parcelable.Creator<Project> {
            override fun createFromParcel(source: Parcel): Project {
                return Project(source)
            }

            override fun newArray(size: Int): Array<Project?> {
                return arrayOfNulls(size)
            }
        }
    }
}
