// Stand-in for Firebase Remote Config settings (not available to this build).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(
        val fetchTimeoutInSeconds: Long,
        val isDeveloperModeEnabled: Boolean) {

    class Builder {
        private var fetchTimeoutInSeconds = 60L
        private var developerMode = false

        fun setFetchTimeoutInSeconds(seconds: Long) = apply { fetchTimeoutInSeconds = seconds }

        fun setDeveloperModeEnabled(enabled: Boolean) = apply { developerMode = enabled }

        fun build() = FirebaseRemoteConfigSettings(fetchTimeoutInSeconds, developerMode)
    }
}
