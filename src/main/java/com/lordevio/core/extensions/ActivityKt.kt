/*
 * Extensions that hand work to other apps through intents: recording a video into a new public
 * file, opening this app's store page, writing a feedback mail and picking an audio track. video
 * and selectAudio start a chooser for a result, tagged with the request codes declared here, so
 * the caller's result handler can tell the replies apart. handleAudio then turns the intent
 * returned for the audio pick into a Uri built from a local file path.
 */
package com.lordevio.core.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.lordevio.core.storage.Directory
import com.lordevio.core.utils.PathHelper
import java.io.File
import stop.motion.app.R

const val REQUEST_AUDIO_CHOOSER = 1022
const val REQUEST_CAMERA_VIDEO = 1888

fun Activity.video(): File {
    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    val file = Directory.Public.videoFile()

    // From Android N on, the file is shared as a content Uri from FileProvider with packageName as
    // the authority; older releases take a plain file Uri.
    val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(this, packageName, file)
    } else Uri.fromFile(file)

    intent.apply {
        putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    val chooser = Intent.createChooser(intent, getString(R.string.intent_select))
    startActivityForResult(chooser, REQUEST_CAMERA_VIDEO)
    // The file is returned at once, before the camera writes anything, so the caller keeps it to
    // read when REQUEST_CAMERA_VIDEO comes back.
    return file
}

fun Activity.openStore() {
    val uri = Uri.parse("market://details?id=$packageName")
    // With no store app to open it, a toast says so, as Share does.
    try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(applicationContext, R.string.error_share_app_missing, Toast.LENGTH_SHORT).show()
    }
}

fun Activity.sendMail() {
    val email = "feedback@mail.example"
    val manufacturer = Build.MANUFACTURER ?: ""
    val model = Build.MODEL ?: ""
    // Avoid repeating the manufacturer when the model name already starts with it
    val deviceName = if (!model.startsWith(manufacturer)) "$manufacturer $model" else model
    val subject = getString(R.string.app_name) + ", 2.2.2, Device: " + deviceName
    val message = ""

    // Subject and body are encoded so spaces and commas survive in the mailto query.
    val uri = "mailto:$email?subject=${Uri.encode(subject) ?: ""}&body=${Uri.encode(message) ?: ""}"
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse(uri)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // With no mail app the failure is only logged, unlike openStore, which shows a toast.
        e.printStackTrace()
    }
}

fun Fragment.selectAudio() {
    val intent = Intent().apply {
        type = "audio/*"
        action = Intent.ACTION_GET_CONTENT
    }
    startActivityForResult(Intent.createChooser(intent, getString(R.string.intent_select)), REQUEST_AUDIO_CHOOSER)
}

/**
 * Null comes back when there is no context, the intent or its data is null, or PathHelper finds no
 * path; only the last case shows a toast.
 */
fun Fragment.handleAudio(intent: Intent?): Uri? = context?.let { context ->
    intent?.data?.let {
        PathHelper.getTrackPath(context, it)?.absolutePath
                ?: run {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
                    null
                }
    }?.let {
        Uri.parse(it)
    }
}
