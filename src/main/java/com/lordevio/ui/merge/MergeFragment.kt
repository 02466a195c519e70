/*
 * Lets the user cut, reorder and remove the segments of a composite video with undo and redo,
 * previewing the result in a player next to a seek strip. Every edit builds a new SourceComposite
 * from the current one and hands it to the undo manager through update. The player and seek view
 * are refreshed only from the steps the manager's history stream delivers. While resumed, the
 * player's interval callbacks keep the seek view and timer in step with playback. The undo manager
 * and the last player position are saved to the state bundle and read back on recreation, and that
 * saved position is applied only once.
 */
package com.lordevio.ui.merge

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.SeekListener

import com.lordevio.core.extensions.goneAnimate
import com.lordevio.core.extensions.hide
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
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.UndoManager
import com.lordevio.ui.main.MainBaseFragment

import io.reactivex.functions.Consumer

import editor.video.motion.fast.slow.R

import kotlin.math.max
import kotlin.math.min

@Layout(stop.motion.app.R.layout.fragment_merge)
@Title(stop.motion.app.R.string.main_merge)
@HasMenu(stop.motion.app.R.menu.menu_edit)
@Back
class MergeFragment : MainBaseFragment(), ProgressIntervalHandler.IntervalListener {

    /**
     * Set in onViewCreated and force-unwrapped everywhere else, so every other method relies on
     * onViewCreated having run first.
     */
    private var undoManager: UndoManager? = null
    /**
     * Player position captured in onPause for onSaveState; -1 means no position was captured.
     */
    private var savedPosition = -1L

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        App.pushes().initStart()
        // A restored manager keeps the undo and redo history across recreation; otherwise a new
        // one starts from the project's current source, which must then be non-null.
        undoManager = savedInstanceState?.getParcelable(KEY_UNDO_MANAGER) ?: UndoManager(project!!.currentSource()!!)
        // The manager must exist before these two calls, because both subscribe to its streams.
        initPlayerAndCut(savedInstanceState)
        initButtons()
        // Starts with the cut hint visible and the delete hint hidden.
        updateHint(false)
    }

    private fun initButtons() {
        // The redo and undo streams emit availability flags, and the buttons mirror them through
        // their selected state.
        subscribe(undoManager!!.redo.subscribe(Consumer<Boolean> { canRedo ->
            requireView().findViewById<AppCompatTextView>(R.id.redo).isSelected = canRedo
        }))
        subscribe(undoManager!!.undo.subscribe(Consumer<Boolean> { canUndo ->
            requireView().findViewById<AppCompatTextView>(R.id.undo).isSelected = canUndo
        }))

        // When there is nothing to redo, a tap shakes the button instead of changing the history.
        val redoShake = AnimationUtils.loadAnimation(context, stop.motion.app.R.anim.v2_shake)
        requireView().findViewById<AppCompatTextView>(R.id.redo).setOnClickListener {
            debounceAction {
                if (undoManager!!.canRedo()) undoManager!!.redo()
                else requireView().findViewById<AppCompatTextView>(R.id.redo).startAnimation(redoShake)
            }
        }
        val undoShake = AnimationUtils.loadAnimation(context, stop.motion.app.R.anim.v2_shake)
        requireView().findViewById<AppCompatTextView>(R.id.undo).setOnClickListener {
            debounceAction {
                if (undoManager!!.canUndo()) undoManager!!.undo()
                else requireView().findViewById<AppCompatTextView>(R.id.undo).startAnimation(undoShake)
            }
        }
    }

    fun currentSource(): SourceComposite = undoManager!!.current().source

    private fun initPlayerAndCut(savedInstanceState: Bundle?) {
        // The duration listener refreshes both the current time and the total length text.
        requireView().findViewById<SurfacePlayerView>(R.id.player).statusBarColorListener = { setSystemBarColor(it) }
        requireView().findViewById<SurfacePlayerView>(R.id.player).setPlayView(requireView().findViewById<ImageView>(R.id.play))
        requireView().findViewById<SurfacePlayerView>(R.id.player).setDurationListener {
            updateTimer(requireView().findViewById<SurfacePlayerView>(R.id.player).player.currentPosition)
            requireView().findViewById<TextView>(R.id.duration).text = DurationUtils.duration(requireView().findViewById<SurfacePlayerView>(R.id.player).player.duration)
        }
        // All edits, including undo and redo, reach the screen through this subscription.
        subscribe(undoManager!!.history.subscribe { step ->
            if (step.source.segments.isEmpty()) {
                // back
                activity?.onBackPressed()
                return@subscribe
            }



            requireView().findViewById<SurfacePlayerView>(R.id.player)?.setSource(step.source)
            // Clamps the step position to the source length; for example, 12000 on a 10000 ms
            // source gives 10000, and -5 gives 0.
            val stepPositionMs = max(0L, min(step.positionMs, step.source.duration()))
            // The player position is set inside the callback passed to the seek view, together
            // with its refresh for the new source.
            requireView().findViewById<MergeSeekView>(R.id.seek)?.updateWithLock(step.source) {
                // a position saved before recreation wins over the step's position, and is used only once
                val restoredPositionMs = savedInstanceState?.getLong(KEY_PLAYER_POSITION, -1) ?: -1L
                if (restoredPositionMs != -1L)
                    requireView().findViewById<SurfacePlayerView>(R.id.player)?.player?.currentPosition = restoredPositionMs
                else requireView().findViewById<SurfacePlayerView>(R.id.player)?.player?.currentPosition = stepPositionMs
                // Dropping the key from the captured bundle makes later steps fall through to the
                // step position.
                savedInstanceState?.remove(KEY_PLAYER_POSITION)
            }

        })

        // Dragging the seek strip moves the player and the timer, and playback is paused as soon
        // as a drag starts.
        requireView().findViewById<MergeSeekView>(R.id.seek).setSeekListener(object : SeekListener {
            override fun onSeek(scrollPlaybackPositionMs: Long) {
                requireView().findViewById<SurfacePlayerView>(R.id.player).player.currentPosition = scrollPlaybackPositionMs
                updateTimer(scrollPlaybackPositionMs)
            }

            override fun onStartSeek() {
                requireView().findViewById<SurfacePlayerView>(R.id.player).player.pause()
            }

            // Playback is not resumed when a drag ends.
            override fun onEndSeek() {

            }
        })
        requireView().findViewById<ImageView>(R.id.cut).setOnClickListener {
            debounceAction {
                val positionMs = requireView().findViewById<MergeSeekView>(R.id.seek).positionMs()
                val update = currentSource().cut(positionMs)
                // The new step stores a position one ms past the cut point; a cut at 5000 saves
                // 5001.
                update(update, positionMs + 1)
            }
        }
        // Frames mode shows the cut button and the cut hint; the other mode hides the cut button
        // and shows the delete hint.
        requireView().findViewById<MergeSeekView>(R.id.seek).toggleListener = {
            if (requireView().findViewById<MergeSeekView>(R.id.seek).isFrames()) {
                updateHint(false)
                requireView().findViewById<ImageView>(R.id.cut).showAnimate()
            } else {
                updateHint(true)
                requireView().findViewById<ImageView>(R.id.cut).hide()
            }
        }
        // A reorder keeps the current position unchanged, with no one-ms offset.
        requireView().findViewById<MergeSeekView>(R.id.seek).moveListener = { from, to ->
            val positionMs = requireView().findViewById<MergeSeekView>(R.id.seek).positionMs()
            val update = currentSource().move(from, to)
            update(update, positionMs)
        }
        requireView().findViewById<MergeSeekView>(R.id.seek).removeListener = { position ->
            debounceAction {
                val positionMs = requireView().findViewById<MergeSeekView>(R.id.seek).positionMs()
                val update = currentSource().remove(position)
                // Removing the last segment leaves an empty composite, so the screen goes back
                // instead of saving that step.
                if (update.segments.isNotEmpty())
                    update(update, positionMs + 1)
                else router?.back(this@MergeFragment)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.watermark).show()
    }

    private fun updateTimer(positionMs: Long) {
        requireView().findViewById<TextView>(R.id.time).text = DurationUtils.durationWithMs(positionMs)
    }

    private fun updateHint(deletable: Boolean) {
        if (deletable) {
            requireView().findViewById<AppCompatTextView>(R.id.hintCut).goneAnimate()
            requireView().findViewById<AppCompatTextView>(R.id.hintDelete).showAnimate()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.hintCut).showAnimate()
            requireView().findViewById<AppCompatTextView>(R.id.hintDelete).goneAnimate()
        }
    }

    /**
     * A null composite is ignored, so nothing enters the history.
     */
    fun update(update: SourceComposite? = null, oldPositionMs: Long) {
        update?.let {
            undoManager!!.save(update, oldPositionMs)
        }
    }

    override fun onDestroyView() {
        // The player view is released while the view still exists, before the base class tears it
        // down.
        requireView().findViewById<SurfacePlayerView>(R.id.player).onDestroyView()
        super.onDestroyView()
    }

    override fun interval(value: Float) {
        // Positions are read only from a ready player; each tick updates the seek view and the
        // timer.
        if (requireView().findViewById<SurfacePlayerView>(R.id.player).player.isReady) {
            val positionMs = requireView().findViewById<SurfacePlayerView>(R.id.player).player.currentPosition
            requireView().findViewById<MergeSeekView>(R.id.seek).onPlaybackChange(positionMs)
            updateTimer(positionMs)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so interval ticks arrive only while the
        // fragment is resumed.
        requireView().findViewById<SurfacePlayerView>(R.id.player).player.interval.register(this)
        requireView().findViewById<SurfacePlayerView>(R.id.player).onResume()
    }


    override fun onPause() {
        // Captured before the player pauses, so onSaveState writes the latest position.
        savedPosition = requireView().findViewById<SurfacePlayerView>(R.id.player).player.currentPosition
        requireView().findViewById<SurfacePlayerView>(R.id.player).player.interval.unregister(this)
        requireView().findViewById<SurfacePlayerView>(R.id.player).onPause()
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val next = menu.findItem(stop.motion.app.R.id.action_next)
        // A menu item with an action view does not trigger onOptionsItemSelected on its own, so
        // its clicks are routed there by hand.
        next.actionView.setOnClickListener { onOptionsItemSelected(next) }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == stop.motion.app.R.id.action_next) {
            // Passes the current step's source to the next screen; the item counts as handled even
            // when no router is set.
            router?.debounce {
                if (undoManager != null)
                    router?.next(this@MergeFragment, undoManager!!.current().source)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // The undo manager goes into the bundle as a Parcelable, which is what lets onViewCreated
        // restore the whole history.
        outState.putParcelable(KEY_UNDO_MANAGER, undoManager)
        outState.putLong(KEY_PLAYER_POSITION, savedPosition)
    }

    companion object {
        private const val KEY_UNDO_MANAGER = "undo_manager"
        private const val KEY_PLAYER_POSITION = "play_position"
    }
}
