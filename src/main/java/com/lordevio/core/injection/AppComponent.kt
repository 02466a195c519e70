/*
 * Declares the Dagger singleton graph built from AppModule: its provision methods let code outside
 * injection fetch shared objects such as preferences, repositories and the bitmap store, and its
 * inject methods fill the @Inject fields of the listed fragments and the service. Each
 * buildComponent call creates a separate graph whose singletons are not shared with those of
 * earlier calls.
 */
package com.lordevio.core.injection

import android.content.Context
import android.os.Handler
import com.lordevio.core.data.StoreRepository
import com.lordevio.core.ffmpeg.service.CommandIntentService
import com.lordevio.core.firebase.RemoteConfig
import com.lordevio.core.notify.NotifyManager
import com.lordevio.core.notify.PushManager
import com.lordevio.core.utils.BitmapStorage
import com.lordevio.ui.App
import com.lordevio.ui.audio.AudioLocalFragment
import com.lordevio.ui.audio.AudioRemoteFragment
import com.lordevio.ui.audio.library.DownloadRepository
import com.lordevio.ui.base.billing.PurchaseRepository
import com.lordevio.ui.base.data.PredictRepository
import com.lordevio.ui.base.data.preferences.AppPreferences
import com.lordevio.ui.base.data.preferences.CommandPreferences
import com.lordevio.ui.base.data.preferences.FirebasePreferences
import com.lordevio.ui.base.data.preferences.RatePreferences
import com.lordevio.ui.base.data.preferences.ReferralPreferences
import com.lordevio.ui.base.data.preferences.SessionPreferences
import com.lordevio.ui.base.data.preferences.TutorialPreferences
import com.lordevio.ui.processing.ExecuteFragment
import com.lordevio.ui.stopmo.StopMotionFragment
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun context(): Context

    fun handler(): Handler

    fun appPreferences(): AppPreferences

    fun ratePreference(): RatePreferences

    fun tutorialPreferences(): TutorialPreferences

    fun configPreferences(): FirebasePreferences

    fun commandPreference(): CommandPreferences

    fun referralPreferences(): ReferralPreferences

    fun sessionPreferences(): SessionPreferences

    fun pushManager(): PushManager

    fun notifyManager(): NotifyManager

    fun purchaseRepository(): PurchaseRepository

    fun remoteConfig(): RemoteConfig

    fun storeRepository(): StoreRepository

    fun predictRepository(): PredictRepository

    fun downloadRepository(): DownloadRepository

    fun bitmapStorage(): BitmapStorage

    fun inject(fragment: AudioRemoteFragment)

    fun inject(fragment: AudioLocalFragment)

    fun inject(fragment: ExecuteFragment)

    fun inject(fragment: StopMotionFragment)

    fun inject(service: CommandIntentService)

    companion object {
        // DaggerAppComponent is generated by Dagger from this interface; AppModule takes the App
        // so it can provide it as the Context.
        fun buildComponent(app: App): AppComponent =
                DaggerAppComponent.builder().appModule(AppModule(app)).build()
    }
}
