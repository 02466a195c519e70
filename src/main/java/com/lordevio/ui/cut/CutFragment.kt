/*
 * Lets the user split and delete segments of the project's current source while previewing it.
 * Every edit goes through an UndoManager: a cut or a remove builds a new SourceComposite and saves
 * it together with a cursor time. The manager's history stream then pushes each step into the
 * player, the seek strip and the delete hint. The undo and redo buttons follow the manager's own
 * streams. The manager and the last paused position go into saved state, and on recreation the
 * position is applied once, on the first history step.
 */
package com.lordevio.ui.cut

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.SeekListener

import com.lordevio.core.extensions.goneAnimate
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.showAnimate
import com.lordevio.core.utils.DurationUtils
import com.lordevio.ui.App
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.Title
import com.lordevio.ui.edit.player.ProgressIntervalHandler
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.UndoManager
import com.lordevio.ui.main.MainBaseFragment

import kotlinx.android.synthetic.main.v2_cut_fragment.*

import stop.motion.app.R

import kotlin.math.max
import kotlin.math.min

@HasMenu(R.menu.menu_edit)
@Title(R.string.edit_cut_title)
@Layout(R.layout.v2_cut_fragment)
@Back
class CutFragment : MainBaseFragment(), ProgressIntervalHandler.IntervalListener {

    companion object {
        private const val KEY_UNDO_MANAGER = "undo_manager"
        private const val KEY_PLAYER_POSITION = "play_position"
    }

    private var undoManager: UndoManager? = null

    /**
     * -1 means no position has been captured yet. onPause fills it and onSaveState stores it. When
     * -1 is read back, the history handler uses the step's own position instead.
     */
    private var savedPosition: Long = -1

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        App.pushes().initStart()
        // Uses the restored manager when there is one, otherwise starts a fresh one from the
        // project's current source. Both project and its current source must be non-null here.
        undoManager = savedInstanceState?.getParcelable<UndoManager>(KEY_UNDO_MANAGER) ?: UndoManager(project!!.currentSource()!!)
        initPlayerAndCut(savedInstanceState)
        initButtons()
    }

    private fun initButtons() {
        // Each button's selected state mirrors whether that action is currently possible.
        subscribe(undoManager!!
            .redo
            .subscribe { canRedo -> redo.isSelected = canRedo })
        subscribe(undoManager!!
            .undo
            .subscribe { canUndo -> undo.isSelected = canUndo })
        val redoShake=AnimationUtils.loadAnimation(context,R.anim.v2_shake)
            // When there is nothing to redo, a tap shakes the button instead of changing anything.
            // debounceAction wraps the tap.
            redo.setOnClickListener {
            debounceAction {
                if (undoManager!!.canRedo()) {
                    undoManager!!.redo()
                } else {
                    redo.startAnimation(redoShake)
                }
            }
        }
        val undoShake=AnimationUtils.loadAnimation(context,R.anim.v2_shake)
        undo.setOnClickListener {
            debounceAction {
                if (undoManager!!.canUndo()) {
                    undoManager!!.undo()
                } else {
                    undo.startAnimation(undoShake)
                }
            }
        }
    }

    /**
     * Always reads the manager's current step, so cut and remove work on the latest edited source.
     */
    fun currentSource() = undoManager!!.current().source

    private fun initPlayerAndCut(savedInstanceState: Bundle?) {
        player.statusBarColorListener = { setSystemBarColor(it) }
        player.setPlayView(play)
        player.setDurationListener {
            updateTimer(player.player.currentPosition)
            duration.text = DurationUtils.duration(player.player.duration)
        }
        // Every saved, undone or redone step arrives here. A step with no segments leaves the
        // screen through back navigation, but the rest of the handler still runs.
        subscribe(undoManager!!.history.subscribe { step ->
            if (step.source.segments.isEmpty()) {
                activity?.onBackPressed()
            }
            player?.setSource(step.source)
            val duration = step.source.duration()
            // Clamps the step position to 0..duration. For example, positionMs 9000 with duration
            // 8000 gives 8000, and -5 gives 0.
            val time = max(0L, min(step.positionMs, duration))
            seek?.updateWithLock(step.source) {
                // A position saved before recreation wins once, then the step's own position is used
                val playerTime = savedInstanceState?.getLong(KEY_PLAYER_POSITION, -1) ?: -1L
                if (playerTime != -1L) {
                    player?.player?.currentPosition = playerTime
                } else {
                    player?.player?.currentPosition = time
                }
                // Removing the key means only the first step after recreation uses the saved
                // position.
                savedInstanceState?.remove(KEY_PLAYER_POSITION)
            }
            updateHint(step.source)
        })

        seek.setSeekListener(object : SeekListener {
            override fun onSeek(scrollPlaybackPositionMs: Long) {
                player.player.currentPosition = scrollPlaybackPositionMs
                updateTimer(scrollPlaybackPositionMs)
            }

            override fun onStartSeek() {
                // Playback is paused while the strip is dragged, so the player does not move the
                // position under the finger.
                player.player.pause()
            }

            override fun onEndSeek() {
            }
        })
        cut.setOnClickListener {
            debounceAction {
                val startMs = seek.positionMs()
                val source = currentSource().cut(startMs)
                // Saves the cut source with the cursor one millisecond past the cut point.
                update(source, startMs + 1)
            }

        }
        seek.removeListener = {
            debounceAction {
                var startMs = seek.positionMs()
                // The segment to remove is the one under the middle of the frame
                val point = (it.startPx + (it.endPx - it.startPx) / 2f).toInt()
                val pointMs = seek.positionMs(point)
                val segment = currentSource().findSegment(pointMs)
                if (segment != null) {
                    // A cursor inside the frame moves to it.endMs minus the segment duration. For
                    // a 2000..3000 frame holding a 1000 ms segment, a cursor at 2500 becomes 2000,
                    // and the next check then leaves it alone. A cursor at 5000 becomes 4000.
                    if (startMs >= it.startMs && startMs <= it.endMs) {
                        startMs = it.endMs - segment.duration
                    }
                    // Shift the cursor back when the removed segment lies before it
                    if (startMs >= it.endMs) {
                        startMs -= segment.duration
                    }
                    val source = currentSource().remove(segment)
                    update(source, startMs + 1)
                }
            }
        }
        watermark.show()
    }

    private fun updateTimer(positionMs: Long) {
        time.text = DurationUtils.durationWithMs(positionMs)
    }

    fun updateHint(source: SourceComposite) {
        // The delete hint is shown only while at least two segments exist.
        if (source.segments.size > 1) {
            hintDelete.showAnimate()
        } else {
            hintDelete.goneAnimate()
        }
    }

    /**
     * A null source saves nothing.
     */
    fun update(source: SourceComposite? = null, newTime: Long) {
        source?.let {
            undoManager!!.save(source,newTime)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player.onDestroyView()
    }


    /**
     * Runs only while registered, between onResume and onPause. It is skipped until the player is
     * ready, and otherwise keeps the strip and the timer following playback.
     */
    override fun interval(value: Float) {
        if (player.player.isReady) {
            val currentPosition = player.player.currentPosition
            seek.onPlaybackChange(currentPosition)
            updateTimer(currentPosition)
        }
    }

    override fun onResume() {
        super.onResume()
        player.player.interval.register(this)
        player.onResume()

    }

    override fun onPause() {
        // Captures the position before the player pauses, so onSaveState can persist it.
        savedPosition = player.player.currentPosition
        player.player.interval.unregister(this)
        player.onPause()
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val nextItem = menu.findItem(R.id.action_next)
        // A custom action view does not trigger the menu item callback by itself, so its clicks
        // are routed here manually.
        nextItem.actionView.setOnClickListener { onOptionsItemSelected(nextItem) }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_next) {
            // Hands the manager's current edited source to the next screen through the router.
            router?.debounce {
                if (undoManager != null) {
                    router?.next(this, undoManager!!.current().source)
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putParcelable(KEY_UNDO_MANAGER, undoManager)
        outState.putLong(KEY_PLAYER_POSITION, savedPosition)
    }
}
