/*
 * Holds the Remote Config key and the two known variant values for the premium landing.
 */
package com.lordevio.core.firebase.variants

object PremiumLanding {
    const val KEY = "android_premium_landing"

    const val DEFAULT = "default"
    const val IMAGE = "image"
}
