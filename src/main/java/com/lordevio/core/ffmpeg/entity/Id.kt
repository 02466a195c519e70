/*
 * Makes random ids from a UUID's high 64 bits; the mask clears the sign bit, so no id is negative.
 */
package com.lordevio.core.ffmpeg.entity

import java.util.UUID

object Id {
    fun newId(): Long = UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE
}
