/*
 * Hosts the tools editing screen, where filters, frames, stickers, text, music and recorded audio
 * are laid over a video, and edits can be undone and redone. Panel selections, the text dialog,
 * the audio library result and the record panel each build a Property and hand it to UndoManager
 * together with the current seek.properties list. Every list that UndoManager.history emits is
 * copied and passed to the seek timeline, the player filter, the tracks player, the overlay editor
 * and the audio preview cache. Playback interval callbacks, registered only between onResume and
 * onPause, keep those views in step with playback. The next action packs the result into
 * ToolsProcessingData, possibly after a watermark dialog.
 */
package com.lordevio.ui.tools

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.SeekListener

import com.lordevio.core.extensions.withSchedulers
import com.lordevio.core.extensions.drawingRect
import com.lordevio.core.extensions.goneAnimate
import com.lordevio.core.extensions.hide
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.gone
import com.lordevio.core.filter.EPlayerView
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.Item
import com.lordevio.core.items.Sticker
import com.lordevio.core.utils.DurationUtils
import com.lordevio.core.utils.Flavor
import com.lordevio.core.utils.ResourcesUtils
import com.lordevio.ui.App
import com.lordevio.ui.audio.AudioLibraryActivity
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.Title
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.base.billing.PurchaseListener
import com.lordevio.ui.base.extensions.requestRecord
import com.lordevio.ui.collage.CollageFragment
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.dialog.warning.WarningDialog
import com.lordevio.ui.dialog.watermark.WatermarkBetterDialog
import com.lordevio.ui.edit.player.ProgressIntervalHandler
import com.lordevio.ui.edit.player.property.ColorAdjustProperty
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.edit.player.property.UndoManager
import com.lordevio.ui.edit.player.property.copy
import com.lordevio.ui.edit.player.property.toFilter
import com.lordevio.ui.edit.player.property.toMoveProperties
import com.lordevio.ui.edit.player.property.toTrackProperties
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.edit.widget.property.PropertyView
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.BackListener
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.tools.audio.lines.AudioPreviewManager
import com.lordevio.ui.tools.editor.DialogEditText
import com.lordevio.ui.tools.editor.OnItemClickListener
import com.lordevio.ui.tools.record.RecordPanelListener
import com.lordevio.ui.tools.widget.audio.CutAudioRangeView
import com.lordevio.ui.tools.widget.bottom.ItemsRecyclerView

import editor.video.motion.fast.slow.R

import kotlinx.android.synthetic.main.v2_fragment_tools.*

import kotlin.math.max
import kotlin.math.min

@HasMenu(R.menu.menu_edit)
@Layout(R.layout.v2_fragment_tools)
@Back
@Title(R.string.edit_tools_title)
class ToolsFragment : MainBaseFragment(),
    ProgressIntervalHandler.IntervalListener,
    WatermarkBetterDialog.WatermarkBetterCallback,
    PropertyListener,
    PurchaseListener,
    RecordPanelListener,
    DialogEditText.TextEditorListener,
    BackListener,
    WarningDialog.WarningCallback {

    /**
     * Toolbar next action, set in onPrepareOptionsMenu and null before that. It is hidden while
     * the items panel is open and shown again on done or close.
     */
    private var nextItem: MenuItem? = null

    /**
     * Holds the undo history, which is the only writer of seek.properties. It is parcelled in
     * onSaveState and restored in onViewCreated.
     */
    private var undoManager: UndoManager? = null

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        // Must be assigned before initControl and initButtons, because both dereference it with !!
        // to subscribe. A saved bundle without the parcel falls back to an empty manager.
        undoManager = if (savedInstanceState == null) {
            UndoManager()
        } else {
            savedInstanceState.getParcelable(KEY_UNDO_MANAGER) ?: UndoManager()
        }
        initControl()
        initButtons()
        initEditor()
    }

    /**
     * Requires a project with a current source; both are dereferenced with !!, so a missing one
     * throws here.
     */
    private fun initControl() {

        val project = project!!
        val source = project.currentSource()!!

        player.statusBarColorListener = { setSystemBarColor(it) }
        player.setSource(source)
        player.setPlayView(play)
        // Fires when the duration is known, so both the position timer and the total duration
        // label are filled from the player at that moment.
        player.setDurationListener {
            updateTimer(player.player.currentPosition)
            duration.text = DurationUtils.duration(player.player.duration)
        }
        seek.init(source)
        seek.toolsAdapter?.setChangeListener(this)
        // Pausing on scroll start lets the timeline drive the position; each scroll step then
        // writes the position into the player and the timer.
        seek.setSeekListener(object : SeekListener {
            override fun onStartSeek() {
                player.player.pause()
            }

            override fun onEndSeek() {}

            override fun onSeek(scrollPlaybackPositionMs: Long) {
                player.player.currentPosition = scrollPlaybackPositionMs
                updateTimer(scrollPlaybackPositionMs)
            }
        })
        // Each emitted list is run through copy(), and that one result goes to every consumer.
        // seek.properties is set first because the add, save and remove calls below read it back
        // as their base list.
        subscribe(undoManager!!.history.subscribe {
            val list = it.copy()
            seek.properties = list
            player.setFilter(list.toFilter(source.duration(), player.filterTime()))
            player.player.tracksPlayer.tracks = list.toTrackProperties()
            editor.update(list.toMoveProperties())
            //cleanup previews
            AudioPreviewManager.previews.keys.toList().forEach { uri ->
                list.find { it is TrackProperty && it.uri == uri }
                    ?: AudioPreviewManager.interruptAndRemove(uri)
            }
            //load if need
            list.filterIsInstance<TrackProperty>().forEach { track -> loadPreviewIfNeed(track.uri) }
        })

        // Dispatches the bottom panel buttons. The music result comes back through
        // onActivityResult, not through this callback.
        panel.selectedListener = {
            when (it) {
                R.id.text -> {
                    Tracker.multiscreenTextTap()
                    itemsBottom.collapse()
                    router?.debounce {
                        // A new text starts empty; onFinishEditText later removes it if it is
                        // still blank.
                        val property = TextProperty("")
                        router?.openDialog(DialogEditText.with(property))
                    }
                }
                // The first entry of the filter and frame lists is left out, while stickers are
                // shown in full.
                R.id.filters -> setItems(Filter.items().drop(1))
                R.id.frames -> setItems(Frame.values().drop(1))
                R.id.stickers -> setItems(Sticker.values().toList())
                R.id.music -> {
                    Tracker.multiscreenMusicTap()
                    router?.debounce { router?.openLibrary() }
                }
                R.id.record -> {
                    // Recording is refused once the playhead reaches seek 1f, the end of the
                    // timeline.
                    if (player.player.seek < 1f) {
                        Tracker.multiscreenRecordTap()
                        itemsBottom.collapse()
                        requestRecord({
                            recordBottom.expand(context!!, player)
                        })
                    }
                }
                R.id.colorAdjustment -> colorAdjustmentBottom.expand()
            }
        }
        // The color panel edits the surface's color filter directly; openNextScreen reads that
        // same filter back later.
        colorAdjustmentBottom.setAdjustFilter(player.findViewById<EPlayerView>(R.id.surface).colorFilter())
        // A chosen item is first checked against the store, which may lock selection, and is then
        // previewed. A null choice restores the default GL filter.
        itemsBottom.selectListener = { item ->
            if (item != null) {
                Tracker.multiscreenTap(item)
                //check store
                checkStore(item)
                //selection
                selectItem(item)
            } else {
                player.selectDefaultGlFilter()
            }
        }
        itemsBottom.openListener = {
            nextItem?.isVisible = false
            blackout.show()
        }
        // Clearing closeListener drops the handler set in setItems, which would reset the default
        // GL filter. Stickers are skipped here because selectItem already added them, and other
        // items are added only when canDone allows it.
        itemsBottom.doneListener = { item ->
            itemsBottom.closeListener = null
            nextItem?.isVisible = true
            itemsBottom.collapse()
            if (item != null && item !is Sticker) if (canDone(item)) addItem(item)
        }
        recordBottom.recordPanelListener = this
        // While the record panel is open, user play toggling and the mute button are disabled and
        // both players are record-muted. closeListener undoes each step in the same order.
        recordBottom.openListener = {
            player.setCanPlayByUser(false)
            mute.gone()
            player.player.tracksPlayer.recordMute()
            player.player.recordMute()
        }
        recordBottom.closeListener = {
            player.setCanPlayByUser(true)
            mute.show()
            player.player.tracksPlayer.restoreMute()
            player.player.restoreMute()
        }

        // Besides the icon, this flag feeds needWatermark and the mute field of
        // ToolsProcessingData.
        mute.setOnClickListener {
            player.player.mute = !player.player.mute
            if (player.player.mute) {
                mute.setImageResource(R.drawable.ic_sound_off)
            } else {
                mute.setImageResource(R.drawable.ic_sound_on)
            }
        }

        // trackStart and volume are written straight into the track. start and end are animated
        // when the track's timeline view is a PropertyView and set directly otherwise. The changed
        // list is then saved as a snapshot, and the tracks player is re-seeked.
        audioBottom.trackEditingListener = { track, start, end, trackStart, volume ->
            track.trackStart = trackStart
            track.volume = volume
            seek.findView(track)?.run {
                if (this is PropertyView) {
                    animateProperty(track, start, end)
                } else {
                    track.start = start
                    track.end = end
                }
            } ?: run {
                track.start = start
                track.end = end
            }
            undoManager?.run { save(seek.properties!!) }
            player.player.updateTracksSeek()
        }
    }


    /**
     * Parses a preview only when AudioPreviewManager reports it is needed and a context is
     * attached. When parsing completes, timeline views using this uri are redrawn, and so is the
     * cut view if the audio panel is open. Errors are only printed.
     */
    private fun loadPreviewIfNeed(uri: Uri) {
        if (AudioPreviewManager.isNeed(uri)) context?.let {
            subscribe(AudioPreviewManager.parse(it, uri) {
                seek?.invalidatePropertiesWith(uri)
                if (audioBottom != null && audioBottom!!.isExpanded()) {
                    audioBottom?.findViewById<CutAudioRangeView>(R.id.trackCut)?.invalidate()
                }
            }.withSchedulers().subscribe(
                {},
                { err -> err.printStackTrace() }
            ))
        }
    }

    /**
     * Items with no pack return at once. For a pack that is not yet available, selection is locked
     * and the store panel is filled and opened.
     */
    private fun checkStore(item: Item) {
        val model = App.purchases().findUnlockedPack(item) ?: return
        if (!App.purchases().isAvailable(item, model)) {
            itemsBottom.canSelected = false
            storeBottom.setTitle(ResourcesUtils.findString(requireContext(), model.look.title))
            storeBottom.setBackgroundShape(item)
            storeBottom.setPack(model, true, model.purchase_kind)
            Tracker.storePackView(model.predict_id)

            // The PRO sku opens the subscription screen with a tracking bundle carrying the pack
            // id and predict id. Any other sku starts a purchase, which ends in onPurchased,
            // onCanceled or onError.
            storeBottom.purchaseClickListener = { sku ->
                if (sku == InApps.PRO.sku) {
                    val bundle = Tracker.ProSource.EFFECTS.bundle()
                    bundle.putString("pack", model.id)
                    bundle.putInt("pack_predict_id", model.predict_id)
                    when (item) {
                        is Filter -> item.set(bundle)
                    }
                    router?.debounce { router?.openSubscription(bundle) }
                } else {
                    purchase(sku)
                }
            }
            storeBottom.storeClickListener = {
                router?.debounce {
                    val bundle = Tracker.PackSource.MULTISCREEN_MINI_STORE.bundle()
                    when (item) {
                        is Filter -> item.set(bundle)
                    }
                    router?.openStoreCard(model, bundle)
                }
            }
            // If the item is still unavailable when the store panel closes, the preview is
            // reverted and the selected item is disabled.
            storeBottom.closeListener = {
                if (!App.purchases().isAvailable(item, model)) {
                    player.selectDefaultGlFilter()
                    itemsBottom.disableSelectedItem()
                }
            }
            storeBottom.expand()
        }
    }

    /**
     * Decides whether the done listener may turn the chosen item into a timeline property.
     */
    private fun canDone(item: Item): Boolean {
        val model = App.purchases().findUnlockedPack(item)
        return App.purchases().isAvailable(item, model)
    }

    /**
     * Only skus starting with "pack" are tracked, and only a Filter selected in filtersPanel is
     * reported.
     */
    override fun onPurchased(sku: String) {
        storeBottom.collapse()
        if (sku.startsWith("pack")) {
            Tracker.buyPackFromPack(Tracker.PackSource.MULTISCREEN)
            val item = itemsBottom.findViewById<ItemsRecyclerView>(R.id.filtersPanel)
                .selected
            when (item) {
                is Filter -> Tracker.buyPackFromMultiscreen(item)
            }
        }
    }

    /**
     * A cancelled purchase drops the previewed paid filter and returns to the default.
     */
    override fun onCanceled() {
        storeBottom.collapse()
        player.selectDefaultGlFilter()
    }

    /**
     * A failed purchase is handled the same way as a cancel.
     */
    override fun onError() {
        storeBottom.collapse()
        player.selectDefaultGlFilter()
    }

    override fun onHandles(property: Property<*>) {}

    /**
     * onDouble and onChange store the whole current timeline list as a new snapshot;
     * seek.properties must already be set by the history stream.
     */
    override fun onDouble(property: Property<*>) {
        undoManager?.run { save(seek.properties!!) }
    }

    override fun onChange(property: Property<*>) {
        undoManager?.run { save(seek.properties!!) }
    }

    /**
     * Removal passes both the list and the property, so UndoManager builds the next snapshot
     * without it.
     */
    override fun onRemove(property: Property<*>) {
        undoManager?.run { remove(seek.properties!!, property) }
    }

    override fun onSelect(property: Property<*>?) {}

    /**
     * Only audio tracks have settings. Playback pauses before the audio panel opens so the panel's
     * own player does not overlap it.
     */
    override fun onSettings(property: Property<*>) {
        if (property is TrackProperty) {
            player.player.pause()
            audioBottom.expand(context!!, property, player)

        }
    }

    /**
     * The undo and redo streams mark the buttons as selected when a step is possible. A press with
     * nothing to do plays a shake animation instead.
     */
    private fun initButtons() {
        subscribe(undoManager!!.redo.subscribe {
            redo.isSelected = it
        })
        subscribe(undoManager!!.undo.subscribe {
            undo.isSelected = it
        })

        val redoShake = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        redo.setOnClickListener {
            debounceAction {
                undoManager?.run {
                    if (canRedo()) redo() else this@ToolsFragment.redo.startAnimation(redoShake)
                }
            }
        }

        val undoShake = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        undo.setOnClickListener {
            debounceAction {
                undoManager?.run {
                    if (canUndo()) undo() else this@ToolsFragment.undo.startAnimation(undoShake)
                }
            }
        }
    }

    /**
     * The overlay editor uses the delete button and the play view as its drop target. Its remove
     * and change events go through the same undo paths as the timeline.
     */
    private fun initEditor() {
        editor.deleteButton = delete
        editor.deleteBackground = play
        editor.onItemClickListener = object : OnItemClickListener {
            override fun onLongClick(view: View) {}

            // Tapping a text overlay hides it with an animation and reopens the text dialog with
            // the same property, so onFinishEditText will update it by id.
            override fun onClick(view: View) {
                if (view is com.lordevio.ui.tools.editor.widget.TextView && view.property != null) {
                    view.goneAnimate()
                    router?.openDialog(DialogEditText.with(view.property!!))
                }
            }
        }
        editor.onRemoveListener = { onRemove(it) }
        editor.onChangeListener = { onChange(it) }
    }

    /**
     * Blank text removes the property. A known id updates the existing entry, and an unknown id
     * gets a range() window and is added. The editor is then seeked so overlays match the
     * playhead.
     */
    override fun onFinishEditText(textProperty: TextProperty) {
        undoManager?.run {
            seek.properties?.let { properties ->
                if (textProperty.value.isNotBlank()) {
                    properties.find { it.id == textProperty.id }?.run {
                        update(properties, textProperty)
                    } ?: run {
                        val range = range()
                        textProperty.start = range[0]
                        textProperty.end = range[1]
                        add(properties, textProperty)
                    }
                } else {
                    remove(properties, textProperty)
                }
                if (player.player.isReady) {
                    editor.onSeek(player.player.seek)
                }
            }
        }
    }

    /**
     * Returns a start and end, in the player's 0..1 seek scale, for a window of 8000 divided by
     * the duration. With a duration of 20000 the width is 0.4. At seek 0.8: maxEnd=1,
     * maxStart=0.6, giving [0.6, 1]. At seek 0.1: [0.1, 0.5]. With a duration of 4000 the width is
     * 2, so maxStart=-1 and the window becomes [0, 1].
     */
    fun range(): FloatArray {
        val seek = player.player.seek
        val duration = player.duration
        val part = 8000f / duration
        val maxEnd = min(seek + part, 1f)
        val maxStart = maxEnd - part
        return floatArrayOf(
            if (seek > maxStart) max(0f, maxStart) else seek,
            maxEnd
        )
    }

    /**
     * Filters, frames and stickers all get the range() window at the current playhead. Other item
     * types are ignored, and so is a call made before the first history list exists.
     */
    private fun addItem(item: Item) {
        if (item is Filter ||
            item is Frame ||
            item is Sticker
        ) {
            val properties = seek.properties ?: return
            val range = range()
            val property =
                when (item) {
                    is Filter -> FilterProperty(item, range[0], range[1])
                    is Frame -> FrameProperty(item, range[0], range[1])
                    is Sticker -> StickerProperty(item, range[0], range[1])
                    else -> throw IllegalArgumentException()
                }
            undoManager?.run { add(properties, property) }
        }
    }

    /**
     * Recorded audio keeps its own start and duration, passing true as the last argument. Library
     * audio starts at range()[0]. Nothing happens before the first history list or when the
     * fragment is detached.
     */
    private fun addAudio(uri: Uri, start: Float? = null, duration: Long = 0) {
        val properties = seek.properties ?: return
        val context = context ?: return

        val range = range()
        val property =
            if (start != null) {
                TrackProperty.new(
                    context,
                    uri,
                    project!!.currentSource()!!.duration(),
                    start,
                    duration,
                    true
                )
            } else {
                TrackProperty.new(
                    context,
                    uri,
                    project!!.currentSource()!!.duration(),
                    range[0],
                )
            }
        undoManager?.run { add(properties, property) }
    }

    override fun addRecordedAudio(uri: Uri, start: Float, duration: Long) {
        addAudio(uri, start, duration)
    }

    override fun recordScrollChange(ms: Long) {}

    /**
     * Play and stop both use the same toggle, so each call flips the current play state.
     */
    override fun recordPlay() {
        player?.togglePlayStatus()
    }

    override fun recordStop() {
        player?.togglePlayStatus()
    }

    /**
     * Filters and frames are only previewed on the player until done. Stickers become properties
     * right away.
     */
    private fun selectItem(item: Item) {
        if (item is Filter || item is Frame) {
            player.selectItem(item)
        } else if (item is Sticker) {
            addItem(item)
        }
    }

    /**
     * Skipped until the player is ready. The millisecond position drives the timeline and the
     * timer, while value drives the filter time, the audio tracks and the editor overlays.
     */
    override fun interval(value: Float) {
        if (player.player.isReady.not()) return
        val ms = player.player.currentPosition
        seek.onPlaybackChange(ms)
        player.updateFilterTime(value)
        if (player.player.tracksPlayer.hasPlayers()) {
            player.player.tracksPlayer.interval(value, player.player)
        }
        editor.onSeek(value)
        updateTimer(ms)
    }


    /**
     * When switching categories with the panel already open, the current preview is reverted
     * before saveDefaultGlFilter stores the default that the close handler will restore.
     */
    internal fun setItems(items: List<Item>) {
        itemsBottom.closeListener = {
            nextItem?.isVisible = true
            player.selectDefaultGlFilter()
        }
        if (itemsBottom.isExpanded()) {
            player.selectDefaultGlFilter()
        }
        player.saveDefaultGlFilter()
        itemsBottom.expand()
        itemsBottom.select(items)
    }

    /**
     * Player and audio panel resources are released before the base class tears down the view.
     */
    override fun onDestroyView() {
        player.onDestroyView()
        audioBottom.release()
        super.onDestroyView()
    }

    private fun updateTimer(positionMs: Long) {
        time.text = DurationUtils.durationWithMs(positionMs)
    }

    /**
     * Interval callbacks run only while the fragment is resumed; onPause unregisters them and
     * pauses the audio panel's track player.
     */
    override fun onResume() {
        super.onResume()
        player.player.interval.register(this)
        player.onResume()
    }

    override fun onPause() {
        player.player.interval.unregister(this)
        player.onPause()
        audioBottom.trackPlayer?.pause()
        super.onPause()
    }

    /**
     * Closing the watermark dialog and choosing later both proceed without a purchase.
     */
    override fun onWatermarkBetterClose() {
        openNextScreen()
    }

    override fun onWatermarkBetterLater() {
        openNextScreen()
    }

    /**
     * Color adjustment is included only when the surface filter has an effect. A missing surface
     * gives a size of 0x0.
     */
    private fun openNextScreen() {
        seek?.let {
            val rect = surface?.drawingRect()
            var colorAdjust = player?.findViewById<EPlayerView>(R.id.surface)
                ?.colorFilter()
                ?.takeIf { !it.isNoEffect }
                ?.run {
                    ColorAdjustProperty(brightness, saturation, contrast)
                }
            val data = ToolsProcessingData(
                colorAdjust,
                seek.properties ?: listOf(),
                needWatermark(),
                player.player.mute,
                rect?.width() ?: 0,
                rect?.height() ?: 0
            )
            Tracker.multiscreenDataApply(data)
            router?.next(this, data)
        }
    }

    /**
     * Records where the watermark purchase came from before starting it.
     */
    override fun onWatermarkBetterSure() {
        sourceWatermark = Tracker.WatermarkSource.WATERMARK_EVEN_BETTER
        purchase(InApps.WATERMARK)
    }

    /**
     * Tapping a custom action view does not reach onOptionsItemSelected by itself, so the click is
     * forwarded to it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        nextItem = menu.findItem(R.id.action_next)
        nextItem?.actionView?.setOnClickListener {
            nextItem?.run {
                onOptionsItemSelected(this)
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_next) {
            onNext()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Only a successful result for the track request adds audio; it is placed at the current
     * range() start.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == AudioLibraryActivity.REQUEST_TRACK) {
            AudioLibraryActivity.getResult(data)?.run {
                addAudio(this)
            }
        }
    }

    /**
     * Parcels the undo history so onViewCreated can restore every snapshot.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        undoManager?.run {
            outState.putParcelable(KEY_UNDO_MANAGER, this)
        }
    }

    /**
     * Overlay images are saved before the decision, so both paths see them. The watermark dialog
     * also needs the project uri.
     */
    private fun onNext() {
        router?.debounce {
            editor.savImages(surface)
            if (needWatermark()) {
                // The watermark dialog is shown only in the Lordevio flavor. Other flavors go
                // straight on even when a watermark is needed.
                if (Flavor.isLordevio()) {
                    WatermarkBetterDialog.show(this, project!!.uri()!!)
                } else {
                    openNextScreen()
                }
            } else {
                openNextScreen()
            }
        }
    }

    /**
     * Open panels close first; with edits that can be undone, leaving needs confirmation. It
     * always returns true, so the press is consumed here.
     */
    override fun onBackPressed(): Boolean {
        if (itemsBottom.isExpanded()) {
            itemsBottom.collapse()
        } else if (audioBottom.isExpanded()) {
            audioBottom.collapse()
        } else {
            if (undoManager?.canUndo() == true) {
                WarningDialog.showWarning(this)
            } else {
                router?.debounce {
                    router?.back(this)
                }
            }
        }
        return true
    }

    /**
     * The user confirmed leaving, so edits are abandoned.
     */
    override fun onWarningYes() {
        debounceAction {
            router?.back(this)
        }
    }

    /**
     * Picks the screen to return to from the project type. Speed actions and merge go to
     * SpeedFragment, collage goes to CollageFragment, and everything else goes to CutFragment.
     */
    fun back() {
       when(project!!.type){
           Action.Collage -> {
               router?.backTo(CollageFragment::class.java.simpleName)
           }
           Action.Slow, Action.Fast, Action.SlowFast, Action.StopMotion, Action.Merge -> {
               router?.backTo(SpeedFragment::class.java.simpleName)
           }
           else -> {
               router?.backTo(CutFragment::class.java.simpleName)
           }
       }
    }

    /**
     * A watermark is considered when there is any timeline property, sound is muted, or the
     * project was processed before. Even then it applies only if purchases report a watermark.
     * With no properties, sound on and no earlier processing, the result is false.
     */
    private fun needWatermark(): Boolean {
        val properties = seek.properties ?: listOf()
        val wasProcessing = project!!.wasProcessing()
        //режет звук или есть эффекты
        val needWatermark = (properties.isNotEmpty() || player.player.mute)
            //был обработан ранее
            || wasProcessing
        return needWatermark && App.purchases().hasWatermark()
    }

    companion object {
        /**
         * Bundle key under which onSaveState stores the UndoManager parcel.
         */
        private const val KEY_UNDO_MANAGER = "undo_manager"
    }
}
