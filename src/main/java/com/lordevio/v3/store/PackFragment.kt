package com.lordevio.v3.store

import com.lordevio.ui.main.MainBaseFragment

/**
 * Базовый класс фрагмента для работы с набором товаров
 */
abstract class PackFragment<T> : MainBaseFragment() {

    /**
     * The pack's enum ordinal, taken from the "pack" argument; it is 0 when there are no
     * arguments.
     */
    val packIndex: Int
        get() = arguments?.getInt("pack") ?: 0

    companion object
}
