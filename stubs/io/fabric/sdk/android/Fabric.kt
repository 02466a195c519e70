// Stand-in for Fabric (not available to this build): keeps the kits it is started with.
package io.fabric.sdk.android

import android.content.Context

open class Kit

class Fabric private constructor(val kits: List<Kit>) {

    companion object {
        private var instance: Fabric? = null

        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric =
                Fabric(kits.toList()).also { instance = it }

        @JvmStatic
        fun isInitialized(): Boolean = instance != null
    }
}
