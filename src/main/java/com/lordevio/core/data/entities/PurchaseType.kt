package com.lordevio.core.data.entities

/**
 * How a pack of the store feed is unlocked: a gift is unlocked for free on the device, a paid pack
 * with its own product, and a free pack needs nothing.
 */
enum class PurchaseType {
    GIFT,
    PAID,
    FREE
}
