/*
 * Base for screens that run a processing command through the injected ProcessPresenter. The
 * command id survives recreation through saved state, and a new one is made when none exists. The
 * presenter is bound when the view is created, registered with the id and project on resume,
 * unregistered on pause and unbound when the view is destroyed. It also picks a random processing
 * drawable by name.
 */
package com.lordevio.ui.processing

import android.os.Bundle
import android.view.View
import com.lordevio.core.ffmpeg.entity.Id
import com.lordevio.ui.App
import com.lordevio.ui.base.annotations.StatusBar
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.processing.presenter.ProcessPresenter
import com.lordevio.ui.processing.presenter.ProcessView
import javax.inject.Inject
import kotlin.random.Random
import stop.motion.app.R

@StatusBar(R.color.primary_dark)
abstract class ExecuteFragment : MainBaseFragment(), ProcessView {

    @Inject
    lateinit var presenter: ProcessPresenter

    protected var commandId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.appComponent.inject(this)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        // A restored id wins, and otherwise the field keeps its value, so a view recreated from
        // the back stack keeps its command.
        commandId = when {
            state != null -> state.getLong(KEY_COMMAND_ID, -1)
            else -> commandId
        }
        // -1 means no command yet, so the command preference is reset before a fresh id is issued.
        if (commandId == -1L) {
            App.appComponent.commandPreference().reset()
            commandId = Id.newId()
        }
        presenter.bind(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.register(commandId, project!!)
    }

    override fun onPause() {
        super.onPause()
        presenter.unregister()
    }

    override fun onDestroyView() {
        presenter.unbind()
        super.onDestroyView()
    }

    fun killProcess() {
        presenter.killProcess()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_COMMAND_ID, commandId)
    }

    val gif: Int
        get() {
            // Names that do not resolve are dropped, so with all five found the index is drawn
            // from 0 to 4.
            val ids = GIFS.mapNotNull { getId(it) }
            return ids[Random.nextInt(0, ids.size)]
        }

    private fun getId(resName: String): Int? {
        // Null is returned when the fragment is detached or when getIdentifier returns 0, meaning
        // no such drawable exists.
        if (context == null) return null
        try {
            val context = context!!
            val idRes = context.resources.getIdentifier(
                resName, "drawable",
                context.packageName
            )
            if (idRes != 0) return idRes
        } catch (ignored: Exception) {
        }
        return null
    }

    companion object {
        private const val KEY_COMMAND_ID = "key.COMMAND"
        private val GIFS = arrayOf(
            "processing_dog",
            "processing_dogs",
            "processing_girl",
            "processing_stop",
            "processing_anime"
        )
    }
}
