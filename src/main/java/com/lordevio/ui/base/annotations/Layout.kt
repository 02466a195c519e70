/*
 * Class annotation carrying a layout resource id, retained at runtime.
 */
package com.lordevio.ui.base.annotations

import androidx.annotation.LayoutRes

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Layout(@LayoutRes val layout: Int)
