package com.lordevio.ui.processing.presenter

import android.content.BroadcastReceiver
import android.content.Context
import com.lordevio.core.ffmpeg.service.CommandBroadcastReceiver
import com.lordevio.core.ffmpeg.service.CommandIntentService
import com.lordevio.ui.App
import com.lordevio.ui.router.Project
import javax.inject.Inject

/**
 * Starts a project's command once per command id and passes the command's results to the bound
 * view while it is registered.
 */
class ProcessPresenter @Inject constructor() : CommandBroadcastReceiver.CommandListener {

    private val context: Context = App.context()
    private var view: ProcessView? = null
    private var receiver: BroadcastReceiver? = null

    fun bind(view: ProcessView) {
        this.view = view
    }

    fun unbind() {
        view = null
    }

    /**
     * A result already in for this id is handed on at once; otherwise results are listened to,
     * and the command is sent the first time this id is seen.
     */
    fun register(commandId: Long, project: Project) {
        unregister()
        receiver = CommandBroadcastReceiver.register(context, this, commandId)
        if (receiver != null && startedId != commandId) {
            startedId = commandId
            CommandIntentService.sendCommandData(context, commandId, project)
        }
    }

    fun unregister() {
        CommandBroadcastReceiver.unregister(context, receiver)
        receiver = null
    }

    /**
     * Runs the project again under a new id.
     */
    fun restart(commandId: Long, project: Project) {
        App.appComponent.commandPreference().reset()
        register(commandId, project)
    }

    fun killProcess() {
        CommandIntentService.sendKillProcess(context)
    }

    override fun onSuccess(output: String?) {
        view?.onSuccess(output)
    }

    override fun onError(errorMsg: Int) {
        view?.onError(errorMsg)
    }

    override fun onProgress(progress: Int, part: Int, countParts: Int) {
        view?.onProgress(progress, part, countParts)
    }

    companion object {
        /** The last id sent, kept across screens so a recreated screen does not send it again. */
        private var startedId = -1L
    }
}
