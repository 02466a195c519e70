/*
 * Application class that builds the dependency component at startup and hands out its services
 * through static accessors in the companion. onCreate stores the instance, starts crash reporting
 * and Firebase, builds the component, and then runs SDK and library setup before it touches remote
 * config and the predict repository. Every accessor reads appComponent, so calling one before
 * initComponent runs, or before a test calls setComponent, throws an uninitialized lateinit error.
 */
package com.lordevio.ui

import android.os.Build
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatDelegate
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.lordevio.core.injection.AppComponent
import com.lordevio.core.utils.Flavor
import com.google.firebase.FirebaseApp
import com.ironsource.mediationsdk.IronSource
import com.my.tracker.MyTracker
import io.fabric.sdk.android.Fabric

class App : MultiDexApplication() {

        companion object {
        /**
         * Assigned first in onCreate, and the private setter means only App can reassign it.
         */
        lateinit var instance: App; private set
                @JvmStatic
                lateinit var appComponent: AppComponent

        fun preferences() = appComponent.appPreferences()

        fun ratePreferences() = appComponent.ratePreference()

        fun pushes() = appComponent.pushManager()
        fun notifyManager() = appComponent.notifyManager()
        fun purchases() = appComponent.purchaseRepository()

        /**
         * The !! throws a NullPointerException if the component's context returns null assets.
         */
        fun assets() = appComponent.context().assets!!

        fun remoteConfig() = appComponent.remoteConfig()

        fun storeRepository() = appComponent.storeRepository()

        fun commandPreferences() = appComponent.commandPreference()
        fun uiPreferences() = appComponent.tutorialPreferences()
        fun configPreferences() = appComponent.configPreferences()
        fun context() = appComponent.context()
        fun handler() = appComponent.handler()
        fun bitmapStorage() = appComponent.bitmapStorage()
        fun downloadRepository() = appComponent.downloadRepository()
        fun predictRepository() = appComponent.predictRepository()
        fun referrals() = appComponent.referralPreferences()
        /**
         * Calls referralPreferences(), the same component method that referrals() calls.
         */
        fun rewards() = appComponent.referralPreferences()
        fun session() = appComponent.sessionPreferences()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initFirebase()
        // The component must be built here, ahead of initNotifications, remoteConfig() and
        // predictRepository(), because each of those reads appComponent.
        initComponent()
        initVector()
        initMyTracker()
        initIronSource()
        initEmoji()
        initNotifications()
        remoteConfig().init()
        // The order is reset on every process start, before the conditional load call runs.
        predictRepository().resetOrder()
        predictRepository().loadOrderIfNeeded()
    }

    private fun initMyTracker() {
        MyTracker.initTracker("YOUR_MYTRACKER_SDK_KEY", this)

    }

    private fun initVector() {
        // Vector-from-resources compat is turned on only for API 21 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    private fun initFirebase() {
        Fabric.with(this, CrashlyticsCore(), Crashlytics())
        FirebaseApp.initializeApp(this)
    }

    private fun initIronSource() {
        // IronSource adapter debug output is enabled only when the flavor sets isDebugAds.
        if (Flavor.isDebugAds) {
            IronSource.setAdaptersDebug(true)
        }
    }

    private fun initNotifications() {
        notifyManager().setAlarm()
    }

    private fun initEmoji() {
        val config: EmojiCompat.Config = BundledEmojiCompatConfig(this)
        EmojiCompat.init(config)
    }

    private fun initComponent() {
        appComponent = AppComponent.buildComponent(this)
    }

    /**
     * A component set here before onCreate runs is replaced, because initComponent assigns
     * appComponent again.
     */
    @VisibleForTesting
    fun setComponent(component: AppComponent) {
        appComponent = component
    }
}
