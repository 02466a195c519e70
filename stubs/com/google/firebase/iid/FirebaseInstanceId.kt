// Stand-in for Firebase Instance ID (Firebase is not available to this build): there is no
// server to issue a token, so the request fails.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task

class InstanceIdResult(val id: String, val token: String)

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() = Task(false, null, IllegalStateException("Firebase is not reachable"))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
