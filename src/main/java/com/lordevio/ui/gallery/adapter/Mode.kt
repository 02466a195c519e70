package com.lordevio.ui.gallery.adapter

/**
 * Single: a tap picks the item at once. Multiple: taps add items to the selection, numbered in
 * the order they were picked.
 */
enum class Mode { Single, Multiple }
