/*
 * Holds one or more store SKU strings for a purchasable product, and its sku property picks which
 * one is active. It is Parcelable: the SKU array is written as a string list and read back in the
 * same order by the Parcel constructor, which the CREATOR uses.
 */
package com.lordevio.ui.base.billing

import android.os.Parcel
import android.os.Parcelable

import com.lordevio.ui.App

class InApp(vararg var skus: String) : Parcelable {
    val sku: String
        get() = when (this) {
            // The three PRO constants always use skus[0]. Any other value uses the SKU from
            // remoteConfig().getSku only if it is non-null and listed in skus, else skus[0], so
            // skus must not be empty.
            InApps.PRO, InApps.PRO_SUB_MONTH, InApps.PRO_SUB_YEAR -> skus[0]
            else -> App.appComponent.remoteConfig().getSku(this).let { if (it != null && skus.contains(it)) it else skus[0] }
        }


    constructor(source: Parcel) : this(
            *source.createStringArrayList()!!.toTypedArray()
    )

    override fun writeToParcel(dest: Parcel,
                               flags: Int) = with(dest) {
        writeStringList(skus.toList())
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InApp> = object : Parcelable.Creator<InApp> {
            override fun createFromParcel(source: Parcel): InApp = InApp(source)
            override fun newArray(size: Int): Array<InApp?> = arrayOfNulls(size)
        }
    }
}
