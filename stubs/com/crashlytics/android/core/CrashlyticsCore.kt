// Stand-in for the Crashlytics core kit (not available to this build).
package com.crashlytics.android.core

import io.fabric.sdk.android.Kit

class CrashlyticsCore : Kit()
