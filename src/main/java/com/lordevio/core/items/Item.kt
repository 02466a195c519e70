package com.lordevio.core.items

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.lordevio.ui.base.billing.InApp

/**
 * Something the tools screen offers in its item lists (a filter, a frame or a sticker).
 */
interface Item {

    /** Stable name of the item, used to store and restore it. */
    fun key(): String

    /** Preview image shown in the item lists. */
    @DrawableRes
    fun preview(): Int

    /** Colour resource that tints the store sheet for this item. */
    @ColorRes
    fun color(): Int

    fun title(): String

    /** Product that unlocks the item, or null when no product of its own is needed. */
    fun inApp(): InApp?
}
