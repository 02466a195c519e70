package com.lordevio.core.items

import com.lordevio.core.storage.AssetsHelper
import com.lordevio.ui.base.billing.InApp
import stop.motion.app.R

/**
 * Stickers of the tools screen. path is the image Glide loads (an asset of the app); the constant
 * name is the key, and StickerProperty stores the ordinal, so new stickers go at the end.
 */
enum class Sticker(val path: String) : Item {
    HEART(asset("heart")),
    STAR(asset("star")),
    SMILE(asset("smile")),
    FIRE(asset("fire")),
    CROWN(asset("crown")),
    SUN(asset("sun"));

    val key: String
        get() = name

    override fun key() = key

    /** Stickers have no drawable of their own: lists load path instead. */
    override fun preview() = 0

    override fun color() = R.color.edit_property_sticker_end

    override fun title() = name.lowercase().replaceFirstChar { it.uppercase() }

    override fun inApp(): InApp? = null
}

private fun asset(name: String) = AssetsHelper.getFullResourcePath("stickers/$name.png")
