/*
 * A video speed editor where the user marks ranges of a clip to play slow or fast. The slow and
 * fast buttons and edits on the seek strip produce a list of properties, which is saved to the
 * UndoManager. Every history emission is copied into both the seek strip and the player modifier.
 * Selecting a speed range swaps the add buttons for a value picker; deselecting brings back the
 * buttons allowed for the project type. The undo manager must be assigned before initPlayerAndSeek
 * and initButtons subscribe to it, which onViewCreated ensures. Next opens a quality dialog when
 * ranges exist, then routes onward with the properties.
 */
package com.lordevio.ui.speed

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.SeekListener

import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.isVisible
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.toast
import com.lordevio.core.extensions.vibrate
import com.lordevio.core.ffmpeg.entity.Quality
import com.lordevio.core.utils.DurationUtils
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.dialog.quality.QualityDialog
import com.lordevio.ui.dialog.tutorial.SpeedTutorialDialog
import com.lordevio.ui.edit.player.ProgressIntervalHandler
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.SpeedType
import com.lordevio.ui.edit.player.property.UndoManager
import com.lordevio.ui.edit.player.property.copy
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.speed.widget.TutorialArrowView
import kotlinx.android.synthetic.main.v2_speed_fragment.*
import stop.motion.app.R

@Layout(R.layout.v2_speed_fragment)
@HasMenu(R.menu.menu_edit)
@Back
class SpeedFragment : MainBaseFragment(),
        ProgressIntervalHandler.IntervalListener,
        PropertyListener,
        QualityDialog.QualityCallback {

    /**
     * Restored from or created in onViewCreated and written back in onSaveState; the init methods
     * force-unwrap it, so they must run after that assignment.
     */
    var undoManager: UndoManager? = null
    /**
     * Non-null only while an arrow view is attached to the layout; stopArrowTutorial detaches it
     * and resets this to null, so repeated calls do nothing.
     */
    private var tutorialArrow: TutorialArrowView? = null
    /**
     * Captured in onPrepareOptionsMenu; until then it is null and every visibility change through
     * ?. is skipped.
     */
    private var next: MenuItem? = null

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        // After recreation the saved history comes back; otherwise editing starts with an empty
        // manager.
        undoManager = savedInstanceState?.getParcelable(KEY_UNDO_MANAGER) ?: UndoManager()

        // The tutorial counters are opened only on a first creation, not when state is restored.
        if (savedInstanceState == null) {
            App.uiPreferences().openCounted(KEY_TUTORIAL_TAP)
            App.uiPreferences().openCounted(KEY_TUTORIAL_TAP_HANDLES)
        }
        hintSpeed.text = getString(R.string.tutorial_edit_speed) + "\n" + getString(R.string.tutorial_full_video)
        initPlayerAndSeek()
        initButtons()
    }

    private fun initPlayerAndSeek() {
        // Requires a project with a current source; either being null throws here.
        val source = project!!.currentSource()!!
        player.statusBarColorListener = { setSystemBarColor(it) }
        player.setSource(source)
        player.setPlayView(play)
        player.setDurationListener {
            updateTimer(player.player.currentPosition)
            duration.text = DurationUtils.duration(player.player.duration)
        }
        seek.init(preview, source)
        // Scrubbing pauses playback on start, then moves the player and timer to each scrolled
        // position.
        seek.setSeekListener(object : SeekListener {
            override fun onSeek(scrollPlaybackPositionMs: Long) {
                stopArrowTutorial()
                player.player.currentPosition = scrollPlaybackPositionMs
                updateTimer(scrollPlaybackPositionMs)
            }

            override fun onStartSeek() {
                player.player.pause()
            }

            override fun onEndSeek() {
                // Nothing
            }

        })
        // Each history change is pushed both to the seek bar and to the player modifier, so the
        // drawn segments and playback speed stay in step. They get a copy, so that editing a
        // range leaves the saved step as it was.
        subscribe(undoManager!!.history.subscribe {
            val list = it.copy()
            seek.setProperties(list)
            player.player.modifier.setProperties(list)
        })
        // Tapping an empty area of either value picker deselects the range and shows Next again.
        slowValues.emptyTapListener = {
            seek.unselect()
            next?.isVisible = true
        }
        fastValues.emptyTapListener = {
            seek.unselect()
            next?.isVisible = true
        }
        if (App.purchases().hasWatermark()) {
            watermark.show()
        }
        // Makes this fragment receive the strip's onSelect, onChange, onRemove, onDouble and
        // onHandles callbacks.
        seek.setChangeListener(this)
        showTutorialDialog()
        // Called with null so the buttons start in the unselected state without showing the hint.
        onSelect(null)
    }

    private fun initButtons() {
        val shake = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        slow.setOnClickListener {
            debounceAction {
                // add returns false when the playhead is inside a range or the free gap is too
                // small; the user then gets a shake, a vibration and a toast, and the hint is
                // shown in both cases.
                if (!add(SpeedType.Slow, -2f)) {
                    slow.startAnimation(shake)
                    context?.vibrate()
                    toast(R.string.edit_speed_alert)
                }
                hintSpeed.show()
            }
        }
        val shakeFast = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        fast.setOnClickListener {
            debounceAction {
                if (!add(SpeedType.Fast, 2f)) {
                    fast.startAnimation(shakeFast)
                    context?.vibrate()
                    toast(R.string.edit_speed_alert)
                }
                hintSpeed.show()
            }
        }
        // Undo and redo buttons mirror the availability streams through their selected state.
        subscribe(undoManager!!.redo.subscribe { redo.isSelected = it })
        subscribe(undoManager!!.undo.subscribe { undo.isSelected = it })
        val shakeRedo = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        redo.setOnClickListener {
            debounceAction {
                undoManager?.let {
                    if (it.canRedo()) {
                        it.redo()
                    } else {
                        redo.startAnimation(shakeRedo)
                        context?.vibrate()
                    }
                }
            }
        }
        val shakeUndo = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        undo.setOnClickListener {
            debounceAction {
                undoManager?.let {
                    if (it.canUndo()) {
                        stopArrowTutorial()
                        it.undo()
                    } else {
                        undo.startAnimation(shakeUndo)
                        context?.vibrate()
                    }
                }
            }
        }
    }

    /**
     * A duplicated range is recorded as a new history step holding the whole current list.
     */
    override fun onDouble(property: Property<*>) {
        undoManager?.save(seek.getProperties())
    }

    override fun onRemove(property: Property<*>) {
        // The current list and the removed property are both passed to the undo manager.
        undoManager?.remove(seek.getProperties(), property)
    }

    override fun onHandles(property: Property<*>) = stopArrowTutorial()

    fun stopArrowTutorial() {
        tutorialArrow?.let {
            layout.removeView(it)
            App.uiPreferences().endCounted(KEY_TUTORIAL_TAP_HANDLES)
            tutorialArrow = null
        }
    }

    /**
     * Each finished edit saves a full snapshot of the strip's properties, after dismissing the
     * arrow tutorial.
     */
    override fun onChange(property: Property<*>) {
        stopArrowTutorial()
        undoManager?.save(seek.getProperties())
    }

    override fun onSelect(property: Property<*>?) {
        // Guards against callbacks arriving when the synthetic view lookup returns null.
        if (seek == null) return
        if (property is SpeedProperty) {
            hintSpeed.gone()
            // Selecting a speed range closes the tap-to-select tutorial counter.
            App.uiPreferences().endCounted(KEY_TUTORIAL_TAP)
            fast.gone()
            slow.gone()
            next?.isVisible = false
            clear.setTextColor(ContextCompat.getColor(context!!,
                    R.color.theme_accent))
            clear.text = getString(R.string.edit_done)
            clear.setOnClickListener {
                seek.unselect()
                hintSpeed.show()
                next?.isVisible = true
            }
            if (property.key == SpeedType.Slow) {
                // The picker writes straight into the selected property and calls
                // invalidateProperties; the change is not passed to undoManager here.
                slowValues.valueListener = { property.value = it; seek.invalidateProperties() }
                slowValues.setValue(property.value)
                slowValues.show()
                fastValues.gone()
            } else {
                fastValues.show()
                fastValues.setValue(property.value)
                fastValues.valueListener = { property.value = it; seek.invalidateProperties() }
                slowValues.gone()
            }
        } else {
            // Covers both null and non-speed properties; the hint shows only for a real
            // deselection, not for the initial null call.
            if (property != null) {
                hintSpeed.show()
            }
            clear.setTextColor(ContextCompat.getColor(context!!,
                    R.color.edit_speed_clear))
            clear.text = getString(R.string.edit_speed_clean)
            clear.setOnClickListener {
                stopArrowTutorial()
                hintSpeed.gone()
                // undoManager.clear is called only when the strip holds at least one property.
                if (!seek.getProperties().isEmpty()) undoManager?.clear()
            }
            next?.isVisible = true
            fastValues.gone()
            fastValues.valueListener = null
            slowValues.gone()
            slowValues.valueListener = null
            // Which add buttons come back depends on the project type; any other type shows
            // neither.
            when (project!!.type) {
                Action.Slow -> {
                    slow.show()
                }
                Action.Fast -> {
                    fast.show()
                }
                Action.SlowFast, Action.StopMotion, Action.Merge -> {
                    fast.show()
                    slow.show()
                }
                else -> {}
            }
        }
    }

    /**
     * Per-tick sync while the player is ready: the strip cursor, the speed modifier and the timer
     * all follow the current position, and the arrow tutorial ends once the play view is hidden.
     */
    override fun interval(value: Float) {
        if (player.player.isReady) {
            val position = player.player.currentPosition
            seek.onPlaybackChange(position)
            player.player.modifier.interval(value)
            updateTimer(position)
            if (!play.isVisible) stopArrowTutorial()
        }
    }

    private fun updateTimer(positionMs: Long) {
        time.text = DurationUtils.durationWithMs(positionMs)
    }

    override fun onResume() {
        super.onResume()
        // Ticks are registered in onResume and unregistered in onPause, so interval is only called
        // while the fragment is resumed.
        player.player.interval.register(this)
        player.onResume()
    }

    override fun onPause() {
        player.player.interval.unregister(this)
        player.onPause()
        super.onPause()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        undoManager?.let { outState.putParcelable(KEY_UNDO_MANAGER, it) }
    }

    override fun onDestroyView() {
        player.onDestroyView()
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        next = menu.findItem(R.id.action_next)
        // The Next item uses an action view, so its clicks are forwarded by hand to
        // onOptionsItemSelected.
        next?.actionView?.setOnClickListener { onOptionsItemSelected(next!!) }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_next) {
            // Debounced through the router so repeated taps do not navigate twice.
            router?.debounce { onNext() }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onNext() {
        openSpeedQuality()

    }

    private fun openSpeedQuality() {
        // The quality dialog appears only when ranges exist; onQuality then continues to
        // openNextScreen, while an empty list skips straight to it.
        if (!seek.getProperties().isEmpty()) {
            QualityDialog.showQuality(this)
        } else {
            openNextScreen()
        }
    }

    override fun onQuality(quality: Quality) {
        Tracker.quality(quality.name)
        openNextScreen()
    }

    /**
     * Returns null without tracking or routing if the seek view is already gone.
     */
    private fun openNextScreen() = seek?.run {
        Tracker.effectsSpeed(getProperties().filterIsInstance<SpeedProperty>())
        router?.next(this@SpeedFragment, getProperties())
    }

    /**
     * Adds a range at the playhead inside the free gap around it, on a 0..1 scale. previous
     * becomes the latest end before the playhead and next the earliest start after it. It fails if
     * the playhead lies inside a range (bounds inclusive) or the gap is narrower than half of
     * minPercent. On success the new range is passed with the current list to undoManager.add.
     */
    fun add(type: SpeedType, value: Float): Boolean {
        val props = seek.getPropertiesView() ?: return false
        // When the strip reports where to point, the handle hint drawing is turned off and the
        // arrow is shown only if the play view is visible.
        props.tutorialArrowListener = { start, end ->
            seek.getPropertiesView()?.draw?.isTutorialHandles = false
            if (play.isVisible) showTutorial(start, end)
        }

        val properties = props.properties
        // Default length of a new range is four frames, converted to the strip's percent scale.
        val width = props.framesToPercent(4f)
        val min = props.minPercent() / 2
        // Compared directly with property start and end below, so it must share their 0..1 scale.
        val position = player.player.seek

        var previous = 0f
        var next = 1f

        for (property in properties) {
            if (position in property.start..property.end) {
                return false
            }
            if (property.end < position && previous < property.end) {
                previous = property.end
            }
            if (property.start > position && next > property.start) {
                next = property.start
            }
        }

        // The gap between the neighbours must fit at least min, or no range is added.
        if ((next - previous) < min) {
            return false
        }

        // Too close to the next property: shift the start back, otherwise limit the length
        var start = position
        var end = next
        // Example with neighbours ending at 0.2 and starting at 0.5, min 0.05, width 0.1: at 0.3
        // the range becomes 0.3..0.4; at 0.48 only 0.02 is left, so it becomes 0.45..0.5.
        when {
            (next - position) < min -> start = next - min
            else -> end = Math.min(position + width, next)
        }

        val property = SpeedProperty(type, value, start, end)
        undoManager?.add(properties, property)
        return true
    }

    /**
     * The arrow is added to the layout first, then vertically constrained to the cursor by cloning
     * and reapplying the layout's constraints.
     */
    private fun showTutorial(start: Float, end: Float) {
        tutorialArrow = TutorialArrowView(context!!)
        layout.addView(tutorialArrow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // ConstraintSet connects views by id, so the new view needs one before the clone.
        tutorialArrow?.id = View.generateViewId()
        val id: Int = tutorialArrow!!.id
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.connect(id, ConstraintSet.TOP, R.id.cursor, ConstraintSet.TOP)
        constraintSet.connect(id, ConstraintSet.BOTTOM, R.id.cursor, ConstraintSet.BOTTOM)
        constraintSet.applyTo(layout)

        tutorialArrow?.initTutorial(start, end)
    }

    private fun showTutorialDialog() {
        // The tutorial dialog is only shown when the host activity is a BaseActivity.
        if (activity is BaseActivity) {
            SpeedTutorialDialog.show((activity as BaseActivity), project!!.type)
        }
    }


    /**
     * Title follows the project type, the same grouping used for the add buttons; other types give
     * no title.
     */
    override val title: String?
        get() = when (project!!.type) {
        Action.Slow -> getString(R.string.edit_speed_title_slow)
        Action.Fast -> getString(R.string.edit_speed_title_fast)
        Action.SlowFast, Action.StopMotion, Action.Merge ->
            getString(R.string.edit_speed_title_fast_slow)
        else -> null
    }

    companion object {
        /**
         * Tutorial counter keys stay public; only the undo key is private to this fragment.
         */
        const val KEY_TUTORIAL_TAP = "tutorial_tap"
        const val KEY_TUTORIAL_TAP_HANDLES = "tutorial_handles_tap"
        private const val KEY_UNDO_MANAGER = "undo_manager"
    }

}
