/*
 * Bottom sheet for editing one audio track, with a main menu plus cut, volume and fade tool
 * panels, of which setNewState shows one at a time. bind must come first, because it stores the
 * track, the PlayerView and a TrackPlayer, and the tool states dereference property and playerView
 * with !!. Leaving a tool through exitState or onHide returns to MAIN. dispatchPropertyChange then
 * compares the tools' values with the TrackPlayer's current property and reports any difference to
 * audioEditingListener. The Done button instead calls onApply and hides the sheet.
 */
package com.lordevio.ui.tools.widget.audio

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lordevio.ui.common.widget.bottom.LazyBottomSheetView
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.widget.audio.cut.AudioCutView
import com.lordevio.ui.tools.widget.audio.updown.UpDownView

import h6.PlayerView
import h6.TrackPlayer

import lf.ViewIds

import stop.motion.app.R

import u3.ImageUtils

import y7.AudioChangeState
import y7.AudioEditingListener

class BottomAudioChangeView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LazyBottomSheetView(context, attrs, defStyleAttr) {

  var trackPlayer: TrackPlayer? = null
  var property: TrackProperty? = null
  var playerView: PlayerView? = null

  var audioEditingListener: AudioEditingListener? = null
  /**
   * The current panel; it starts at MAIN and changes only through setNewState.
   */
  var state: AudioChangeState = AudioChangeState.MAIN

  init {
    View.inflate(context, R.layout.layout_change_music, this)
    findViewById<LinearLayout>(ViewIds.vCutButton).setOnClickListener {
      setNewState(AudioChangeState.CUT)
    }
    findViewById<LinearLayout>(ViewIds.vVolumeButton).setOnClickListener {
      setNewState(AudioChangeState.VOLUME)
    }
    findViewById<LinearLayout>(ViewIds.vUpDownButton).setOnClickListener {
      setNewState(AudioChangeState.UP_DOWN)
    }
    // Done applies property as it is through onApply, then hides the sheet.
    findViewById<ImageView>(ViewIds.vDone).setOnClickListener {
      audioEditingListener?.onApply(property)
      hide()
    }
    // Back and Close both leave the current tool and report any changes; from MAIN they hide the
    // sheet.
    findViewById<ImageView>(ViewIds.vBack).setOnClickListener { exitState(true) }
    findViewById<ImageView>(ViewIds.vClose).setOnClickListener { exitState(true) }
  }

  override fun onHide() {
    super.onHide()
    // Leaving a tool calls that tool's hide, releasing its preview player, before changes are
    // reported.
    if (state != AudioChangeState.MAIN) exitState()
    dispatchPropertyChange()
  }

  // Notifies the listener only when one of the edited values differs from the track's current ones.
  fun dispatchPropertyChange() {
    val volume = findViewById<VolumeView>(ViewIds.vVolumeTool).getVolume()
    // Does nothing until bind has created trackPlayer, and tool values are compared with the
    // player's current property, not with property.
    trackPlayer?.currentProperty()?.let {
      with(it) {
        val trackStart = startPosition
        // The new end, capped at 1, is the cut length scaled by lengthRatio added to
        // startPosition; e.g. start 0.2, cut 0.1..0.5 and ratio 0.5 give 0.4.
        val duration = Math.min(
          startPosition + (findViewById<AudioCutView>(ViewIds.vCutTool).getEnd()
            - findViewById<AudioCutView>(ViewIds.vCutTool).getStart()) * lengthRatio,
          1f
        )
        val cut = findViewById<AudioCutView>(ViewIds.vCutTool).getStart()
        // A single difference is enough to send all values in one onTrackChanged call.
        if (trackStart != startPosition
          || duration != endPosition
          || cut != cutRange
          || volume != this.volume
          || findViewById<UpDownView>(ViewIds.vUpDownTool).getFadeIn() != fadeIn
          || findViewById<UpDownView>(ViewIds.vUpDownTool).getFadeOut() != fadeOut
        ) {
          audioEditingListener?.onTrackChanged(
            this, trackStart, duration, cut, volume,
            findViewById<UpDownView>(ViewIds.vUpDownTool).getFadeIn(),
            findViewById<UpDownView>(ViewIds.vUpDownTool).getFadeOut()
          )
        }
      }
    }

  }

  fun setNewState(newState: AudioChangeState) {
    // Every panel and the Done button are hidden first, so only the branch below decides what is
    // visible.
    state = newState
    ImageUtils.gone(findViewById<VolumeView>(ViewIds.vVolumeTool))
    ImageUtils.gone(findViewById<AudioCutView>(ViewIds.vCutTool))
    ImageUtils.gone(findViewById<ConstraintLayout>(ViewIds.vMain))
    ImageUtils.gone(findViewById<UpDownView>(ViewIds.vUpDownTool))
    ImageUtils.gone(findViewById<ImageView>(ViewIds.vDone))
    when (state) {
      // Back is visible only in the tool states.
      AudioChangeState.MAIN -> {
        ImageUtils.visible(findViewById<ConstraintLayout>(ViewIds.vMain))
        ImageUtils.visible(findViewById<ImageView>(ViewIds.vDone))
        ImageUtils.gone(findViewById<ImageView>(ViewIds.vBack))
        findViewById<TextView>(ViewIds.vTrackName).text = property?.name ?: ""
      }
      // Each tool branch rebinds its view to property and playerView, which throws if bind was not
      // called, and shows the Back button.
      AudioChangeState.VOLUME -> {
        findViewById<VolumeView>(ViewIds.vVolumeTool).bind(context, property!!, playerView!!)
        ImageUtils.visible(findViewById<VolumeView>(ViewIds.vVolumeTool))
        ImageUtils.visible(findViewById<ImageView>(ViewIds.vBack))
        findViewById<TextView>(ViewIds.vTrackName).text = "Громкость"
      }
      AudioChangeState.UP_DOWN -> {
        findViewById<UpDownView>(ViewIds.vUpDownTool).bind(context, property!!, playerView!!)
        ImageUtils.visible(findViewById<UpDownView>(ViewIds.vUpDownTool))
        ImageUtils.visible(findViewById<ImageView>(ViewIds.vBack))
        findViewById<TextView>(ViewIds.vTrackName).text = "Возникание"
      }
      AudioChangeState.CUT -> {
        findViewById<AudioCutView>(ViewIds.vCutTool).bind(context, property!!, playerView!!);
        ImageUtils.visible(findViewById<AudioCutView>(ViewIds.vCutTool))
        ImageUtils.visible(findViewById<ImageView>(ViewIds.vBack))
        findViewById<TextView>(ViewIds.vTrackName).text = "Обрезка"
      }
    }
  }

  @SuppressLint("SetTextI18n")
  fun bind(context: Context, track: TrackProperty, player: PlayerView) {
    playerView = player
    // Turns off the main player's play toggle and pauses it; VolumeView.release switches the
    // toggle back on.
    playerView?.apply {
      setOffTogglePlay(true)
      getPlayer()?.pause()
    }
    trackPlayer = TrackPlayer(context, track)
    property = track
    findViewById<TextView>(ViewIds.vTrackName).text = property?.name ?: ""
    inflateContent()
    // Seeds the tool views from the new track so dispatchPropertyChange compares against its
    // values.
    refreshControls()
  }

  fun refreshControls() {
    // A null volume makes VolumeView fall back to its default, while the other two tools need
    // property and throw without it.
    findViewById<VolumeView>(ViewIds.vVolumeTool).setVolume(property?.volume)
    findViewById<UpDownView>(ViewIds.vUpDownTool).applyTrackRange(property!!)
    findViewById<AudioCutView>(ViewIds.vCutTool).applyTrack(property!!)
  }

  fun exitState(doHide: Boolean = false) {
    // From MAIN this hides the sheet; from a tool it releases that tool and returns to MAIN.
    when (state) {
      AudioChangeState.MAIN -> hide()
      AudioChangeState.VOLUME -> {
        findViewById<VolumeView>(ViewIds.vVolumeTool).hide()
        setNewState(AudioChangeState.MAIN)
      }
      AudioChangeState.UP_DOWN -> {
        findViewById<UpDownView>(ViewIds.vUpDownTool).hide()
        setNewState(AudioChangeState.MAIN)
      }
      AudioChangeState.CUT -> {
        findViewById<AudioCutView>(ViewIds.vCutTool).hide()
        setNewState(AudioChangeState.MAIN)
      }
    }
    // Only the button handlers pass true, since onHide calls dispatchPropertyChange itself.
    if (doHide) dispatchPropertyChange()
  }

  fun stopPlayback() {
    trackPlayer?.stop()
  }

  /**
   * Hides the three tools without changing state, so the shown panel does not switch.
   */
  fun closeAllPanels() {
    findViewById<AudioCutView>(ViewIds.vCutTool).hide()
    findViewById<UpDownView>(ViewIds.vUpDownTool).hide()
    findViewById<VolumeView>(ViewIds.vVolumeTool).hide()
  }
}
