/*
 * Requests groups of runtime permissions for a fragment hosted in a BaseActivity and reports the
 * outcome through callbacks. Each public function picks a permission set and three string
 * resources, then hands them to the private request. That function asks for every permission,
 * waits for all the results and inspects the first denial. A denial shows a snackbar whose retry
 * action repeats the same request with the same arguments, unless a cancel callback takes over.
 * Nothing happens when the fragment's context is not a BaseActivity.
 */
package com.lordevio.ui.base.extensions

import android.Manifest
import android.view.View
import com.lordevio.core.extensions.showSnackBar
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.BaseFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import stop.motion.app.R

/**
 * Storage access means write plus read external storage, and grantedCallback runs only when both
 * are granted.
 */
@JvmOverloads
fun BaseFragment.requestStorage(grantedCallback: () -> Unit, cancelCallback: (() -> Unit)? = null) {
    (context as? BaseActivity)?.run {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val messageDenied = getString(R.string.permissions_denied_write_external)
        val messageDeniedRationale = getString(R.string.permissions_denied_write_external_rationale)
        val actionName = getString(R.string.permissions_retry)

        request(permissions, messageDenied, messageDeniedRationale, actionName, grantedCallback, cancelCallback)
    }
}

/**
 * Recording needs write storage plus audio, so a denial of either one is reported with the
 * microphone messages.
 */
@JvmOverloads
fun BaseFragment.requestRecord(grantedCallback: () -> Unit, cancelCallback: (() -> Unit)? = null) {
    (context as? BaseActivity)?.run {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        )

        val messageDenied = getString(R.string.permissions_denied_microphone)
        val messageDeniedRationale = getString(R.string.permissions_denied_microphone_rationale)
        val actionName = getString(R.string.permissions_retry)

        request(permissions, messageDenied, messageDeniedRationale, actionName, grantedCallback, cancelCallback)
    }
}

/**
 * Camera capture asks for both storage permissions plus the camera, and reports any denial with
 * the camera messages.
 */
@JvmOverloads
fun BaseFragment.requestCamera(grantedCallback: () -> Unit, cancelCallback: (() -> Unit)? = null) {
    (context as? BaseActivity)?.run {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        )

        val messageDenied = getString(R.string.permissions_denied_camera)
        val messageDeniedRationale = getString(R.string.permissions_denied_camera_rationale)
        val actionName = getString(R.string.permissions_retry)

        request(permissions, messageDenied, messageDeniedRationale, actionName, grantedCallback, cancelCallback)
    }
}

private fun BaseFragment.request(permissions: Array<String>,
                                 messageDenied: String,
                                 messageDeniedRationale: String,
                                 actionName: String,
                                 grantedCallback: () -> Unit,
                                 cancelCallback: (() -> Unit)?) {
    (context as? BaseActivity)?.run {
        // toList collects one result per requested permission before the subscriber runs, so the
        // decision is made once over all of them; the subscription is then handed to the
        // fragment's subscribe.
        permission
                .requestEach(*permissions)
                .toList()
                .subscribe({
                    // first permission that was not granted, if any
                    val denied = it.firstOrNull { !it.granted }
                    when {
                        (denied != null) -> {
                            when {
                                // When the denied result says no rationale should be shown, the
                                // rationale text stays up indefinitely with a retry action; this
                                // branch is taken even if a cancelCallback was given.
                                !denied.shouldShowRequestPermissionRationale -> {
                                    showSnackBar(view, messageDeniedRationale, actionName, View.OnClickListener { request(permissions, messageDenied, messageDeniedRationale, actionName, grantedCallback, cancelCallback) }, BaseTransientBottomBar.LENGTH_INDEFINITE)
                                }

                                (cancelCallback != null) -> cancelCallback()

                                else -> {
                                    // Without a cancel callback, the shorter denial message shows
                                    // briefly, and its retry calls request again with identical
                                    // arguments.
                                    showSnackBar(view, messageDenied, actionName, View.OnClickListener { request(permissions, messageDenied, messageDeniedRationale, actionName, grantedCallback, cancelCallback) }, BaseTransientBottomBar.LENGTH_SHORT)
                                }
                            }
                        }
                        else -> grantedCallback()
                    }
                }, {
                    it.printStackTrace()
                })
                .let { this@request.subscribe(it) }
    }
}
