/*
 * Bare class marker, retained at runtime for reflection lookups.
 */
package com.lordevio.ui.base.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Back
