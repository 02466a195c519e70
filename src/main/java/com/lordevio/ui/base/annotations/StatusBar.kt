/*
 * Class annotation carrying a color resource id, retained at runtime.
 */
package com.lordevio.ui.base.annotations

import androidx.annotation.ColorRes

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class StatusBar(@ColorRes val color: Int)
