/*
 * Class annotation carrying a menu resource id, retained at runtime.
 */
package com.lordevio.ui.base.annotations

import androidx.annotation.MenuRes

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class HasMenu(@MenuRes val menu: Int)
