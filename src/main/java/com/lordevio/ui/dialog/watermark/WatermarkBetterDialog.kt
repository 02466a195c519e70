/*
 * Lets the user choose what to do about the watermark: remove it by purchase, decide later, or
 * close. show() stores the calling fragment as the target and puts a Uri in the arguments. Each
 * button reports to the target through WatermarkBetterCallback and then dismisses. Only the remove
 * button is tracked in analytics.
 */
package com.lordevio.ui.dialog.watermark

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.dialog.BaseDialog

import kotlinx.android.synthetic.main.v2_layout_watermark_better.view.*

import stop.motion.app.R

class WatermarkBetterDialog : BaseDialog() {

    companion object {
        const val KEY_URI = "uri"

        fun show(target: Fragment, uri: Uri) {
            // Does nothing when the fragment is not attached to an activity.
            val activity = target.activity ?: return
            val dialog = WatermarkBetterDialog()
            dialog.setTargetFragment(target, 0)
            val args = Bundle()
            args.putParcelable(KEY_URI, uri)
            dialog.arguments = args
            dialog.show(activity.supportFragmentManager, dialog::class.java.simpleName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.v2_layout_watermark_better, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the Uri argument, the dialog closes at once and reports a close to the target
        // before any listener is set.
        val uri = arguments?.getParcelable<Uri>(KEY_URI) ?: run {
            onClose()
            return
        }

        view.later.setOnClickListener { onLater() }
        view.close.setOnClickListener { onClose() }

        // The remove button label ends with the WATERMARK price whenever that price is not blank.
        view.removeForever.text = TextUtils.addPrice(getString(R.string.watermark_alert_button_yes), InApps.WATERMARK)
        view.removeForever.setOnClickListener { onSure() }
    }

    private fun onClose() {
        callback()?.onWatermarkBetterClose()
        dismiss()
    }

    private fun onLater() {
        callback()?.onWatermarkBetterLater()
        dismiss()
    }

    private fun onSure() {
        Tracker.tapWatermarkInBetter(Tracker.ButtonInWatermark.REMOVE_WATERMARK)
        callback()?.onWatermarkBetterSure()
        dismiss()
    }


    /**
     * Returns null when there is no target or it does not implement the interface, so clicks then
     * only dismiss.
     */
    fun callback(): WatermarkBetterCallback? {
        return targetFragment as? WatermarkBetterCallback
    }

    interface WatermarkBetterCallback {
        fun onWatermarkBetterClose()
        fun onWatermarkBetterLater()
        fun onWatermarkBetterSure()
    }
}
