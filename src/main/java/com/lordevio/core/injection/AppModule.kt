/*
 * Supplies bindings the graph cannot build on its own: the App as Context, one shared preferences
 * file, a main-thread Handler and Firebase Analytics, each a singleton within its component.
 */
package com.lordevio.core.injection

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.lordevio.ui.App
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

private const val PREFERENCES_NAME = "app_preferences"

/** Application-wide objects that have no @Inject constructor of their own. */
@Module
class AppModule(private val app: App) {

    @Provides
    @Singleton
    fun context(): Context = app

    @Provides
    @Singleton
    fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @Provides
    @Singleton
    fun handler(): Handler = Handler(Looper.getMainLooper())

    @Provides
    @Singleton
    fun analytics(context: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
}
