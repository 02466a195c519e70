package com.lordevio.core.notify.model

/** Id of the reminder notification; a new reminder replaces the shown one. */
object NotificationID {
    const val id: Int = 1001
}
