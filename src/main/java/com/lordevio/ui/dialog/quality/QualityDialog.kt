/*
 * Lets the user choose an export quality of high, medium or low. showQuality sets the caller as
 * the target fragment. Each of the three options routes to onClick, which maps the clicked view to
 * a Quality, passes it to the target's QualityCallback and dismisses, while close only dismisses.
 */
package com.lordevio.ui.dialog.quality

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lordevio.core.ffmpeg.entity.Quality
import com.lordevio.ui.dialog.BaseDialog
import editor.video.motion.fast.slow.R

class QualityDialog : BaseDialog(), View.OnClickListener {

    override fun onClick(v: View?) {
        // Each clicked view is compared by identity with a fresh lookup in the inflated layout. A
        // click from any other view reports nothing but still dismisses.
        when {
            v === requireView().findViewById<View>(R.id.high) ->
                callback()?.onQuality(Quality.HIGH)
            v === requireView().findViewById<View>(R.id.medium) ->
                callback()?.onQuality(Quality.MEDIUM)
            v === requireView().findViewById<View>(R.id.low) ->
                callback()?.onQuality(Quality.LOW)
        }
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(stop.motion.app.R.layout.v2_quality_dialog_fragment, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.high).setOnClickListener(this)
        requireView().findViewById<View>(R.id.medium).setOnClickListener(this)
        requireView().findViewById<View>(R.id.low).setOnClickListener(this)
        requireView().findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    }

    /**
     * Returns null when the target is missing or does not implement QualityCallback, so the choice
     * is dropped.
     */
    fun callback() = targetFragment as? QualityCallback

    interface QualityCallback {
        fun onQuality(quality: Quality)
    }

    companion object {

        fun showQuality(target: Fragment) {
            // If the target has no attached activity, nothing is shown.
            target.activity?.let {
                val dialog = QualityDialog()
                dialog.setTargetFragment(target, 0)
                dialog.show(it.supportFragmentManager, QualityDialog::class.java.simpleName)
            }
        }
    }
}
