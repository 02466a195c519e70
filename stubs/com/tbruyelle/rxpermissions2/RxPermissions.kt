// Stand-in for RxPermissions (only on JitPack, not served here): asks for runtime permissions
// through ActivityCompat and emits one Permission per name once the user has answered. The
// activity hands the answer in through onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    private val pending = mutableMapOf<Int, PublishSubject<Permission>>()
    private var nextRequestCode = FIRST_REQUEST_CODE

    /**
     * Emits the granted permissions first and then the answered ones, where the real RxPermissions
     * keeps the order asked for and gets the answers through a fragment of its own.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val granted = permissions.filter { isGranted(it) }.map { Permission(it, true) }
        val missing = permissions.filter { !isGranted(it) }
        if (missing.isEmpty()) {
            Observable.fromIterable(granted)
        } else {
            val answer = PublishSubject.create<Permission>()
            val requestCode = nextRequestCode++
            pending[requestCode] = answer
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
            Observable.fromIterable(granted).concatWith(answer)
        }
    }

    fun isGranted(permission: String): Boolean =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val answer = pending.remove(requestCode) ?: return
        permissions.forEachIndexed { index, name ->
            val granted = grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
            val rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
            answer.onNext(Permission(name, granted, rationale))
        }
        answer.onComplete()
    }

    private companion object {
        const val FIRST_REQUEST_CODE = 100
    }
}
