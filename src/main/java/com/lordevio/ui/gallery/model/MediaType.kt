package com.lordevio.ui.gallery.model

/**
 * Ordinals are parceled by MediaItem, so add new values only at the end.
 */
enum class MediaType { Video, Image }
