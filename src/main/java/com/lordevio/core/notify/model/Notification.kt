/*
 * Builds the reminder's title and text from string resources, so they are read in the resources'
 * current language.
 */
package com.lordevio.core.notify.model

import android.content.res.Resources
import stop.motion.app.R

/** Title and text of the reminder notification. */
class Notification(val title: String, val text: String) {

    companion object {
        fun getNotification(resources: Resources): Notification =
                Notification(resources.getString(R.string.notification_title), resources.getString(R.string.notification_text))
    }
}
