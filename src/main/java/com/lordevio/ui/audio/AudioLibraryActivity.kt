/*
 * Screen that hosts the audio pager and returns the chosen track's Uri to the screen that opened
 * it. open starts it for a result under REQUEST_TRACK, and the caller reads the chosen Uri back
 * through getResult. closeWithResult stores the Uri under KEY_TRACK, sets RESULT_OK and finishes.
 * The player and its status observable are created before the pager fragment is added; the player
 * is paused in onPause and stopped in onDestroy.
 */
package com.lordevio.ui.audio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.edit.player.PlayerStatus
import io.reactivex.Observable
import stop.motion.app.R

class AudioLibraryActivity : BaseActivity() {

    companion object {
        const val REQUEST_TRACK = 9484
        const val KEY_TRACK = "KEY_AUDIO_TRACK_RESULT"

        fun open(activity: BaseActivity) {
            activity.startActivityForResult(Intent(activity, AudioLibraryActivity::class.java), REQUEST_TRACK)
        }

        /**
         * Returns null when data is null or carries no KEY_TRACK extra, for example when the user
         * backs out without picking a track.
         */
        fun getResult(data: Intent?): Uri? {
            return data?.getParcelableExtra(KEY_TRACK)
        }
    }

    lateinit var player: LibraryAudioPlayer
    lateinit var statusPlayer: Observable<PlayerStatus<String>>

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // Assigned before the pager fragment is attached, so both lateinit fields are already set
        // once the fragment exists.
        player = LibraryAudioPlayer(this)
        statusPlayer = player.createStatusObserver()

        setContentView(R.layout.activity_frame)
        replace(AudioPagerFragment())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun closeWithResult(trackUri: Uri) {
        val intent = Intent()
        intent.putExtra(KEY_TRACK, trackUri)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.stop()
    }
}
