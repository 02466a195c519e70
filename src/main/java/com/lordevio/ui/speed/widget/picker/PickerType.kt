/*
 * Maps an integer picker type code to a type, and any unknown code yields SLOW.
 */
package com.lordevio.ui.speed.widget.picker

enum class PickerType(val code: Int) {
    SLOW(1),
    FAST(2),
    STOP(3);

    companion object {

        fun get(code: Int): PickerType {
            for (value in values()) {
                if (code == value.code) {
                    return value
                }
            }
            return SLOW
        }
    }
}
