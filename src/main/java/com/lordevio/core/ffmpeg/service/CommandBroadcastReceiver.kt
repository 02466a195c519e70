/*
 * Carries command results from the worker side to a screen through LocalBroadcastManager, tagging
 * each broadcast with a command id that the receiver matches before calling its listener. Error
 * and success results are also saved in the command preferences before sending. register checks
 * that saved state first: a result already stored for the same id goes straight to the listener,
 * and no receiver is made. Progress is only broadcast and never saved, so a listener that
 * registers late misses earlier progress. Callers pair register with unregister, which accepts the
 * null that register may return.
 */
package com.lordevio.core.ffmpeg.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lordevio.ui.App

import stop.motion.app.R

class CommandBroadcastReceiver(
        var id: Long,
        val listener: CommandListener
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // An intent without an id reads as -1, so it reaches the listener only if this
            // receiver's id is also -1; actions other than the three below are ignored.
            if (intent.getLongExtra(KEY_ID_VALUE, -1L) == id)
                when (intent.action) {
                    ACTION_RESULT_ERROR -> {
                        // A missing error extra falls back to the generic unknown-error message.
                        val errorMsg = intent.getIntExtra(KEY_ERROR_VALUE, R.string.error_unknown)
                        listener.onError(errorMsg)
                    }
                    ACTION_RESULT_SUCCESS -> {
                        val output = intent.getStringExtra(KEY_SUCCESS_OUTPUT)
                        listener.onSuccess(output = output)
                    }
                    ACTION_RESULT_PROGRESS -> {
                        // Each missing progress field arrives as -1.
                        val progress = intent.getIntExtra(KEY_PROGRESS_VALUE, -1)
                        val part = intent.getIntExtra(KEY_PROGRESS_NUM_PART, -1)
                        val countParts = intent.getIntExtra(KEY_PROGRESS_COUNT_PARTS, -1)
                        listener.onProgress(progress, part, countParts)
                    }
                }
        }
    }

    interface CommandListener {
        fun onSuccess(output: String?)
        fun onError(errorMsg: Int)
        fun onProgress(progress: Int, part: Int, countParts: Int)
    }

    companion object {

        private const val ACTION_RESULT_SUCCESS = "action.ACTION_CMD_RESULT_SUCCESS"
        private const val ACTION_RESULT_ERROR = "action.ACTION_CMD_RESULT_ERROR"
        private const val ACTION_RESULT_PROGRESS = "action.ACTION_CMD_RESULT_PROGRESS"

        private const val KEY_ID_VALUE = "key.ID"
        private const val KEY_SUCCESS_OUTPUT = "key.OUTPUT"

        private const val KEY_PROGRESS_VALUE = "key.PROGRESS_VALUE"
        private const val KEY_PROGRESS_NUM_PART = "key.PROGRESS_NUM_PART"
        private const val KEY_PROGRESS_COUNT_PARTS = "key.PROGRESS_COUNT_PART"

        private const val KEY_ERROR_VALUE = "key.ERROR"

        /**
         * part and countParts default to 1, which describes a job with a single part.
         */
        fun broadcastProgress(
                context: Context, id: Long,
                progress: Int, part: Int = 1, countParts: Int = 1
        ) {
            val manager = LocalBroadcastManager.getInstance(context)
            val intent = Intent(ACTION_RESULT_PROGRESS)
            intent.putExtra(KEY_ID_VALUE, id)
            intent.putExtra(KEY_PROGRESS_VALUE, progress)
            intent.putExtra(KEY_PROGRESS_NUM_PART, part)
            intent.putExtra(KEY_PROGRESS_COUNT_PARTS, countParts)
            manager.sendBroadcast(intent)
        }

        fun broadcastError(context: Context, id: Long, errorMsg: Int) {
            // Saving comes before sending, so a screen that registers after this broadcast has
            // passed still gets the error replayed by register.
            App.commandPreferences().saveError(id, errorMsg)
            val manager = LocalBroadcastManager.getInstance(context)
            val intent = Intent(ACTION_RESULT_ERROR)
            intent.putExtra(KEY_ID_VALUE, id)
            intent.putExtra(KEY_ERROR_VALUE, errorMsg)
            manager.sendBroadcast(intent)
        }

        fun broadcastSuccess(context: Context, id: Long, output: String? = null) {
            App.commandPreferences().saveSuccess(id, output)
            val manager = LocalBroadcastManager.getInstance(context)
            val intent = Intent(ACTION_RESULT_SUCCESS)
            intent.putExtra(KEY_ID_VALUE, id)
            intent.putExtra(KEY_SUCCESS_OUTPUT, output)
            manager.sendBroadcast(intent)
        }

        /**
         * If the saved state carries this id, the listener is called at once and null is returned;
         * for example, a stored success for id 42 makes register(context, listener, 42) call
         * onSuccess with the saved output. Any other saved state is cleared, and then a receiver
         * is registered.
         */
        fun register(context: Context, listener: CommandListener, id: Long): BroadcastReceiver? {

            val intentFilter = IntentFilter().apply {
                addAction(ACTION_RESULT_SUCCESS)
                addAction(ACTION_RESULT_ERROR)
                addAction(ACTION_RESULT_PROGRESS)
            }

            val preference = App.commandPreferences()
            val state = preference.state()

            if (state != null && state.id == id) {
                with(state) {
                    if (state.success) listener.onSuccess(output)
                    else listener.onError(state.errorMessage)
                }
                return null
            } else preference.reset()

            val receiver = CommandBroadcastReceiver(id, listener)
            val manager = LocalBroadcastManager.getInstance(context)
            manager.registerReceiver(receiver, intentFilter)
            return receiver
        }

        fun unregister(context: Context, broadcastReceiver: BroadcastReceiver?) {
            broadcastReceiver?.let { LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver) }
        }
    }
}
