package com.lordevio.v3.store.feedback

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.updatePadding

/** Lays the activity out under the status bar, which turns transparent. */
object WindowUtils {
    @Suppress("DEPRECATION")
    fun enableEdgeToEdge(activity: Activity) {
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.window.statusBarColor = Color.TRANSPARENT
    }
}

/** Keeps a toolbar that is laid out under the status bar below it. */
object ToolbarUtils {
    @Suppress("DEPRECATION")
    fun applyInset(toolbar: Toolbar) {
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { view, insets ->
            view.updatePadding(top = insets.systemWindowInsetTop)
            insets
        }
    }
}
