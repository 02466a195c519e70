package com.lordevio.ui.tools.editor

/**
 * Kinds of overlay views in the editor: text and sticker image.
 */
enum class ViewType {
    TEXT,
    IMAGE
}
