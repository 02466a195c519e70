/*
 * Runs editing commands and kill requests through an IntentService, which handles its intents one
 * at a time on a single worker thread. sendCommandData and sendKillProcess build the intents, and
 * onHandleIntent routes them by type to the injected CommandHandler. Because of that queue, a kill
 * request sent while a command is running is handled only after executeCommand returns.
 */
package com.lordevio.core.ffmpeg.service

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.lordevio.ui.App
import com.lordevio.ui.router.Project

import javax.inject.Inject

class CommandIntentService : IntentService("CodecIntentService") {

    @Inject
    lateinit var handler: CommandHandler

    /**
     * Injection runs in the constructor, so App.appComponent must be ready before the system
     * creates this service.
     */
    init {
        App.appComponent.inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {

        if (intent == null) return

        // A missing or unknown type throws IllegalArgumentException on the worker thread.
        when (intent.getStringExtra(EXTRA_TYPE)) {
            TYPE_EDITING_DATA -> {
                val id = intent.getLongExtra(EXTRA_ID, -1L)
                val project = intent.getParcelableExtra<Project>(EXTRA_DATA)
                handler.executeCommand(id, project)
            }
            TYPE_KILL_PROCESS -> handler.kill()
            else -> throw IllegalArgumentException("${intent.getStringExtra(EXTRA_TYPE)} is not supported")
        }
    }

    companion object {

        private const val EXTRA_TYPE = "extra.TYPE"
        private const val EXTRA_ID = "extra.ID"
        private const val EXTRA_DATA = "extra.DATA"

        private const val TYPE_KILL_PROCESS = "type.KILL_PROCESS"
        private const val TYPE_EDITING_DATA = "type.EDITING_DATA"

        fun sendCommandData(context: Context, id: Long, project: Project) {
            val intent = Intent(context, CommandIntentService::class.java).apply {
                putExtra(EXTRA_ID, id)
                putExtra(EXTRA_TYPE, TYPE_EDITING_DATA)
                putExtra(EXTRA_DATA, project)
            }
            context.startService(intent)
        }

        fun sendKillProcess(context: Context) {
            val intent = Intent(context, CommandIntentService::class.java).apply {
                putExtra(EXTRA_TYPE, TYPE_KILL_PROCESS)
            }
            context.startService(intent)
        }
    }
}
