/*
 * A bottom-sheet panel that records an audio clip over a video, starting at the video's current
 * position, then replays, trims and hands the clip to a listener. expand(context, videoPlayer)
 * must run first: it stores the video player, the start and length of the video, and hooks its end
 * and interval callbacks, while onExpanded builds a fresh Recorder. The play button's RecordState
 * drives the cycle RECORD_READY, RECORDING, PLAY_READY and PLAYING. The other buttons are enabled
 * to match that state. During recording an Rx timer grows the timeline, and during playback the
 * video's interval callbacks move the scroll and time label.
 */
package com.lordevio.ui.tools.record

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.core.net.toUri
import com.lordevio.core.extensions.toast
import com.lordevio.core.extensions.disable
import com.lordevio.core.extensions.enable
import com.lordevio.core.utils.Dev
import com.lordevio.core.utils.DurationUtils
import com.lordevio.ui.edit.player.BasePlayer
import com.lordevio.ui.edit.player.BasePlayerView
import com.lordevio.ui.edit.player.ProgressIntervalHandler
import com.lordevio.ui.edit.player.TrackPlayer
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.record.Recorder.State
import com.lordevio.ui.tools.widget.bottom.BottomSheetCardView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_panel_record.view.*
import stop.motion.app.R
import java.util.concurrent.TimeUnit

class BottomRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomSheetCardView(context, attrs, defStyleAttr),
    BasePlayer.Listener<Uri>,
    ProgressIntervalHandler.IntervalListener {
    var recordPanelListener: RecordPanelListener? = null
    var player: TrackPlayer? = null
    var playerView: BasePlayerView? = null
    var timerDisposable: Disposable? = null

    /**
     * Video position in ms when the panel opened; the clip is anchored here, and with maxMs it
     * gives fractions of the video, e.g. startMs 2000 and maxMs 10000 report a start of 0.2.
     */
    var startMs: Long = 0
    var maxMs: Long = 0
    /**
     * Created only in onExpanded, and the button handlers use it, so the sheet must be expanded
     * before any click.
     */
    private lateinit var recorder: Recorder

    init {
        inflate(context, R.layout.layout_panel_record, this)
        stateChangeListening()
        close.setOnClickListener {
            collapse()
        }
        delete.setOnClickListener {
            deleteRecorded()
        }
        play.setOnClickListener {
            // One button serves all four steps; the action depends on the state it currently
            // shows.
            when (play.state) {
                RecordState.RECORD_READY -> recordStart()
                RecordState.RECORDING -> recordStop(false)
                RecordState.PLAY_READY -> audioPlay()
                RecordState.PLAYING -> audioStop()

                else -> {
                }
            }
        }
        cut.setOnClickListener {
            // The cut position is a fraction of the clip where 1 is its end, so only smaller
            // values trim, e.g. a 8000 ms clip cut at 0.5 becomes 4000 ms.
            val cutPosition = timelineScroll.cutPosition()
            if (cutPosition < 1) {
                player?.cutTrack(cutPosition)
                timeline.duration = (timeline.duration * cutPosition).toLong()
            }
        }
        done.setOnClickListener {
            // Without a recorded file nothing is reported and the panel just closes.
            recorder.file?.toUri()?.let { uri ->
                recordPanelListener?.addRecordedAudio(uri, startMs.toFloat() / maxMs, timeline.duration)
            }
            collapse()
        }
        timelineScroll.scrollListener = { seekAll(it) }
    }

    /**
     * Maps a fraction of the clip onto the video, e.g. clip 4000 ms, seek 0.5, startMs 2000, maxMs
     * 10000 gives 2000 ms into the clip and video seek (2000 + 2000) / 10000 = 0.4.
     */
    private fun seekAll(seek: Float) {
        player?.seek = seek
        val duration = (timeline.duration * seek).toLong()
        playerView?.player?.seek = (startMs + duration).toFloat() / maxMs
        trackTime.text = DurationUtils.durationWithMs(duration)

    }

    /**
     * The listener starts the video alongside the recording; scrolling is locked so the timeline
     * follows the recording.
     */
    private fun recordStart() {
        recordPanelListener?.recordPlay()
        recorder.record(context)
        timelineScroll.canScroll = false
        play.state = RecordState.RECORDING

    }

    /**
     * auto is true when the video's end callback stops recording, which pauses the video itself,
     * so the listener is only told on a user stop.
     */
    private fun recordStop(auto: Boolean = true) {
        if (play.state == RecordState.RECORDING) {
            play.state = RecordState.PLAY_READY
            if (!auto) recordPanelListener?.recordStop()
            recorder.stop()
            timeline.stopRecord()
            timelineScroll.canScroll = true
            // Subscribes to playback state so onStateChanged can catch the clip ending.
            player?.addListener(this)
        }
    }

    private fun audioPlay() {
        if (player == null) {
            context.toast(R.string.error_unknown)
            deleteRecorded()
            return
        }
        // A clip already sought to its end is not played; the user has to scroll back first.
        if (player!!.seek >= 1f) return
        play.state = RecordState.PLAYING
        timelineScroll.canScroll = false

        recordPanelListener?.recordPlay()
        player?.play()
    }

    private fun audioStop() {
        if (play.state == RecordState.PLAYING) {
            timelineScroll.canScroll = true
            recordPanelListener?.recordStop()
            play.state = RecordState.PLAY_READY
            player?.pause()
            playerView?.player?.pause()
        }
    }

    /**
     * Returns to RECORD_READY, drops the clip player, rewinds the video to startMs and clears
     * recorder and timeline.
     */
    private fun deleteRecorded() {
        play.state = RecordState.RECORD_READY
        release()
        playerView?.player?.currentPosition = startMs
        recorder.reset()
        timelineScroll.clear()
        timeline.clear()
        trackTime.text = DurationUtils.durationWithMs(0L)
    }


    override fun onStateChanged(state: BasePlayer.State, track: Uri?, playWhenReady: Boolean) {
        // ENDED while playWhenReady is set means the clip ran to its end, not a pause.
        if (state == BasePlayer.State.ENDED && playWhenReady) audioStop()
    }

    /**
     * Called by the video player's interval, registered in expand; the passed value is ignored and
     * the clip player's seek drives the scroll, the stop check and the label.
     */
    override fun interval(value: Float) {
        if (player != null && play.state == RecordState.PLAYING) {
            timelineScroll.seekTo(player!!.seek)
            if (player!!.seek >= 1f && player!!.playWhenReady) {
                audioStop()
            }
            val time = (timeline.duration * player!!.seek).toLong()
            trackTime.text = DurationUtils.durationWithMs(time)
        }
    }

    /**
     * Undoes what expand and recordStop hooked up and disposes the timer so nothing runs while
     * hidden.
     */
    override fun onCollapsed() {
        super.onCollapsed()
        deleteRecorded()
        playerView?.player?.pause()
        playerView?.endListener = null
        player?.removeListener(this)
        playerView?.player?.interval?.unregister(this)
        timerDisposable?.dispose()
    }

    override fun onExpanded() {
        super.onExpanded()

        initRecorder()
    }


    fun release() {
        player?.stop()
        player = null
    }

    @SuppressLint("SetTextI18n")
    fun expand(context: Context, videoPlayer: BasePlayerView) {
        this.playerView = videoPlayer
        playerView?.player?.pause()
        playerView?.endListener = {
            recordStop()
            playerView?.player?.pause()
        }
        playerView?.player?.interval?.register(this)

        // Both fall back to 0 when the view has no player.
        startMs = playerView?.player?.currentPosition ?: 0L
        maxMs = playerView?.player?.duration ?: 0L
        expand()
    }

    private fun stateChangeListening() {
        // Every change disables all four buttons first, so RECORDING and any unlisted state leave
        // only the play button usable.
        play.stateListener = {
            close.disable()
            delete.disable()
            cut.disable()
            done.disable()
            when (it) {
                RecordState.RECORD_READY -> {
                    close.enable()

                }
                RecordState.PLAY_READY -> {
                    close.enable()
                    delete.enable()
                    cut.enable()
                    done.enable()
                }
                RecordState.PLAYING -> {
                    close.enable()
                    done.enable()
                }
                else -> {
                }
            }
        }
    }

    private fun startTimer() {
        // Ticks every millisecond on an io thread and updates views on the main thread; each tick
        // measures time since recorder.startTime and adds an amplitude bar at that time.
        timerDisposable = Observable.defer {
            Observable.interval(0L, 1L, TimeUnit.MILLISECONDS)
                .timeInterval()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val time = System.currentTimeMillis() - recorder.startTime
                trackTime.text = DurationUtils.durationWithMs(System.currentTimeMillis() - recorder.startTime)
                timeline.duration = time
                timeline.updateBars(time, recorder.getCurrentAmplitude())
            }
    }

    private fun initRecorder() {

        recorder = Recorder()
        // Once recorded, the file is wrapped in a TrackPlayer sized by the video's duration; if
        // there is no file the user gets an error toast and the panel resets.
        recorder.stateListener = {

            if (it == State.RECORDED)
                recorder.file?.toUri()?.let { uri ->
                    player = TrackPlayer(context, TrackProperty.new(context, uri, playerView!!.duration, 0f))
                } ?: run {
                    context.toast(R.string.error_unknown)
                    deleteRecorded()
                }
            Dev.e(it.name)

            when (it) {
                // The timer runs only in RECORDING and is disposed on IDLE, RECORDED and ERROR.
                State.IDLE -> {
                    timerDisposable?.dispose()
                }
                State.RECORDING -> {
                    startTimer()
                }
                State.RECORDED -> {
                    timerDisposable?.dispose()
                }
                State.ERROR -> {
                    timerDisposable?.dispose()
                }
                else -> {
                }
            }
        }
    }

    override fun onError(e: Exception?) {}
}
