/*
 * Builds and launches Intents that open social pages, this app's store listing and the
 * subscriptions page, and that share a video with one target package or through the system
 * chooser. Each public FragmentActivity extension builds its Intent with a private helper
 * (intentVk, intentFacebook, shareVideo) and hands it to startShareActivity. startShareActivity
 * shows the error_share_app_missing toast when the Intent is null; otherwise
 * startActivityMakeToastIfFail launches it and shows the same toast on ActivityNotFoundException.
 * Installed-app checks all go through hasApp, and the object keeps no mutable state.
 */
package com.lordevio.core.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import stop.motion.app.R
import java.io.File
import java.util.Locale

object Share {

    private const val VIDEO_TYPE = "video/*"

    private const val PACKAGE_VK_APP = "com.vkontakte.android"
    private const val PACKAGE_FACEBOOK_APP = "com.facebook.katana"
    private const val PACKAGE_INSTAGRAM_APP = "com.instagram.android"
    private const val PACKAGE_WEIBO_APP = "com.sina.weibo"
    private const val PACKAGE_WECHAT_APP = "com.tencent.mm"
    private const val PACKAGE_MESSENGER_APP = "com.facebook.orca"
    private const val PACKAGE_QQ_APP = "com.tencent.mobileqq"
    private const val PACKAGE_YOUTUBE_APP = "com.google.android.youtube"

    private const val AUTHORITY = "stop.motion.app"

    private fun hasVk(context: Context): Boolean {
        return hasApp(context, PACKAGE_VK_APP)
    }

    /**
     * True when the default locale language is "ru", even if PACKAGE_VK_APP is absent, or whenever
     * that package is installed.
     */
    fun canShowVK(context: Context): Boolean {
        return isRussian() || hasVk(context)
    }

    private fun isRussian(): Boolean = Locale.getDefault().language == "ru"

    /**
     * The view intent is first pinned to PACKAGE_INSTAGRAM_APP; any exception, including
     * ActivityNotFoundException when that package is absent, falls back to an unpinned view of the
     * same URL.
     */
    private fun openInstagram(context: Context, profile: String) {
        val uri = Uri.parse("https://www.instagram.com/" + profile)

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            intent.setPackage(PACKAGE_INSTAGRAM_APP)
            context.startActivity(intent)
        } catch (e: Exception) {
            context.startActivityMakeToastIfFail(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * If PACKAGE_VK_APP is installed it is pinned. If nothing resolves the URL, the intent stays
     * unpinned. Otherwise the loop overwrites the package for each resolver whose activityInfo is
     * non-null, so the last such entry in the query result wins.
     */
    private fun intentVk(activity: Activity, id: String): Intent {
        val uri = Uri.parse("https://vk.com/$id")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val listVkApps = activity.packageManager
                .queryIntentActivities(intent, 0)
        when {
            hasVk(activity) -> intent.setPackage(PACKAGE_VK_APP)
            listVkApps.isEmpty() -> {
            }
            else -> for (resolveInfo in listVkApps) {
                if (resolveInfo.activityInfo == null)
                    continue
                intent.setPackage(resolveInfo.activityInfo.packageName)
            }
        }
        return intent
    }

    private fun intentFacebook(context: Context, id: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(getFacebookPageURL(context, id))
        intent.data = uri
        return intent
    }

    private fun getFacebookPageURL(context: Context, pageId: String): String {
        var facebookUrl = "https://www.facebook.com/$pageId"
        val packageManager = context.packageManager
        try {
            val versionCode = packageManager.getPackageInfo(
                    PACKAGE_FACEBOOK_APP, 0).versionCode
            val enabled = packageManager.getApplicationInfo(PACKAGE_FACEBOOK_APP, 0).enabled
            facebookUrl = when {
                !enabled -> facebookUrl
                versionCode >= 3002850 -> "fb://facewebmodal/f?href=$facebookUrl"
                else -> "fb://page/$pageId"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // keep default
        }

        return facebookUrl
    }

    /**
     * A package that is not installed raises NameNotFoundException, which maps to false.
     */
    private fun hasApp(context: Context, packageName: String): Boolean {
        return try {
            val info = context.packageManager.getPackageInfo(packageName, 0)
            info != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Returns null only when packageName is given and hasApp reports it missing, and
     * startShareActivity turns that null into a toast. With no packageName it always returns a
     * chooser titled share_share.
     */
    private fun shareVideo(
            context: Context,
            uri: Uri,
            text: String? = null,
            packageName: String? = null
    ): Intent? {
        var intent: Intent? = null
        val share = Intent(Intent.ACTION_SEND)
        share.type = VIDEO_TYPE
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Flavor.isChinaLordevio()) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, AUTHORITY, File(uri.path)))
        } else {
            share.putExtra(Intent.EXTRA_STREAM, uri)
        }
        if (text != null) {
            share.putExtra(Intent.EXTRA_TEXT, text)
        }
        if (packageName != null) {
            if (hasApp(context, packageName)) {
                intent = share
                intent.setPackage(packageName)
            }
        } else {
            intent = Intent.createChooser(share, context.getString(R.string.share_share))
            // The chooser is the Intent actually launched, so the read grant is set on it too.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return intent
    }

    // FragmentExtensions
    
    fun FragmentActivity.openInstagram(profile: String) = openInstagram(this, profile)

    fun FragmentActivity.openVk(id: String) {
        startShareActivity(this, intentVk(this, id))
    }

    /**
     * Goes through startShareActivity, so a device with nothing able to view the URL gets the
     * toast instead of a crash.
     */
    fun FragmentActivity.openSubControl() {
        val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/account/subscriptions"))
        startShareActivity(this, intent)
    }

    fun FragmentActivity.openFacebook(id: String) {
        startShareActivity(this, intentFacebook(this, id))
    }

    fun FragmentActivity.openShareApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // Shares a store link built from this activity's own packageName. Unlike the other
        // extensions, it calls startActivity directly, without the toast fallback.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)))
    }

    fun FragmentActivity.openStore() {
        startActivityMakeToastIfFail(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    fun FragmentActivity.shareInstagramVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text, PACKAGE_INSTAGRAM_APP))
    }

    fun FragmentActivity.shareFacebookVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text, PACKAGE_FACEBOOK_APP))
    }

    fun FragmentActivity.shareMessengerVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text, PACKAGE_MESSENGER_APP))
    }

    fun FragmentActivity.shareYoutubeVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text, PACKAGE_YOUTUBE_APP))
    }

    fun FragmentActivity.shareWeiboVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text, PACKAGE_WEIBO_APP))
    }

    fun FragmentActivity.shareWeChatVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text, PACKAGE_WECHAT_APP))
    }

    fun FragmentActivity.shareQQVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text, PACKAGE_QQ_APP))
    }

    /**
     * No package is passed, so shareVideo returns the chooser and the null toast branch is never
     * reached.
     */
    fun FragmentActivity.shareCommonVideo(uri: Uri, text: String?) {
        startShareActivity(this, shareVideo(this, uri, text))
    }

    private fun startShareActivity(activity: FragmentActivity, intent: Intent?) {
        if (intent == null) {
            // The null here comes from shareVideo when the target package is missing, so the same
            // message covers both failure paths.
            Toast.makeText(activity.applicationContext, R.string.error_share_app_missing, Toast.LENGTH_SHORT).show()
            return
        }
        activity.startActivityMakeToastIfFail(intent)
    }

    /**
     * The toast uses applicationContext, so it does not hold the Activity that started the launch.
     */
    private fun Context.startActivityMakeToastIfFail(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(applicationContext, R.string.error_share_app_missing, Toast.LENGTH_SHORT).show()
        }
    }

}
