/*
 * Class annotation carrying a string resource id, retained at runtime.
 */
package com.lordevio.ui.base.annotations

import androidx.annotation.StringRes

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Title(@StringRes val title: Int)
