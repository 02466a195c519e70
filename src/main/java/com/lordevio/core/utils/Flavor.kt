/*
 * Derives feature switches from the build flavor string in BuildConfig. Each flavor check compares
 * that string with a Build entry's configName. Ads, in-app purchases and debug state combine
 * flavor checks with the Pro purchase status and the lazily computed isRunningTest, which turns
 * those features off under instrumentation tests.
 */
package com.lordevio.core.utils

import com.lordevio.ui.App
import stop.motion.app.BuildConfig

object Flavor {
    enum class Build(val configName: String) {
        WORLD(configName = "world"),
        CHINA(configName = "china"),
        SLOW(configName = "vivi"),
        REVERSE(configName = "reverse"),
        FAST(configName = "fast"),
        STOP(configName = "stop");
    }

    /**
     * Matches only the "world" flavor, not the "china" one.
     */
    fun isLordevio(): Boolean = BuildConfig.BUILD_FLAVOR == Build.WORLD.configName

    fun isChinaLordevio(): Boolean = BuildConfig.BUILD_FLAVOR == Build.CHINA.configName

    fun isSlow(): Boolean = BuildConfig.BUILD_FLAVOR == Build.SLOW.configName

    fun isReverse(): Boolean = BuildConfig.BUILD_FLAVOR == Build.REVERSE.configName

    fun isFast(): Boolean = BuildConfig.BUILD_FLAVOR == Build.FAST.configName

    fun isStop(): Boolean = BuildConfig.BUILD_FLAVOR == Build.STOP.configName


    fun isOneFeature(): Boolean = isSlow() || isReverse() || isStop() || isFast()


    /**
     * Ads are shown only when the flavor is not China, the user has not bought Pro and no test run
     * is detected.
     */
    fun hasAds(): Boolean = !isChinaLordevio() &&
            !App.appComponent.purchaseRepository().isPro() && !isRunningTest

    fun hasInApps(): Boolean = (isLordevio() || isOneFeature()) && !isRunningTest

    // True when the instrumentation test framework is on the classpath
    val isRunningTest: Boolean by lazy {
        try {
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Only the "stop" flavor gets its own name; every other flavor, including unknown ones, gets
     * "LordevioApp".
     */
    fun appName(): String = when (BuildConfig.BUILD_FLAVOR) {
        "stop" -> "StopMotionApp"
        else -> "LordevioApp"
    }


    /**
     * Returns the entry whose configName equals the flavor; an unknown flavor falls back to WORLD.
     */
    fun getBuild(): Build {
        Build.values().forEach {
            if (BuildConfig.BUILD_FLAVOR == it.configName) return it
        }
        return Build.WORLD
    }

    /**
     * Compares flavor strings directly rather than through Build, so only "fast", "stop" and
     * "reverse" count.
     */
    val isNewApp: Boolean
        get() = (BuildConfig.BUILD_FLAVOR == "fast" ||
                BuildConfig.BUILD_FLAVOR == "stop" ||
                BuildConfig.BUILD_FLAVOR == "reverse")

    val isDebug: Boolean
        get() = BuildConfig.DEBUG && !isRunningTest

    val isDebugAds: Boolean
        get() = false && !isRunningTest


}
