// Stand-in for Play services' advertising id client (Play services are not available to this
// build): no advertising id can be had, so the lookup fails as it does without Play services.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    @Throws(IOException::class)
    fun getAdvertisingIdInfo(context: Context?): Info =
            throw IOException("Google Play services are not available")
}
