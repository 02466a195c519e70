// Stand-in for Firebase's FirebaseApp (Firebase is not available to this build): holds the
// application context; nothing is sent anywhere.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
                instance ?: FirebaseApp(context.applicationContext).also { instance = it }
    }
}
