/*
 * Shows a dialog about the watermark with three actions: buy watermark removal, buy pro, or close.
 * Each button notifies the target fragment through WatermarkCloseCallback if the target implements
 * it, then dismisses. Purchase and pro taps are also tracked.
 */
package com.lordevio.ui.dialog.watermark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.dialog.BaseDialog

import kotlinx.android.synthetic.main.v2_layout_watermark_close.view.*

import stop.motion.app.R

class WatermarkCloseDialog : BaseDialog() {

    companion object {
        fun show(target: Fragment) {
            val dialog = WatermarkCloseDialog()
            dialog.setTargetFragment(target, 0)
            // The target must be attached, because activity!! throws a NullPointerException
            // otherwise.
            dialog.show(target.activity!!.supportFragmentManager, dialog::class.java.simpleName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.v2_layout_watermark_close, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button label gets the WATERMARK price appended when that price is not blank.
        view.removeWatermark.text = TextUtils.addPrice(getString(R.string.button_watermark), InApps.WATERMARK)
        view.removeWatermark.setOnClickListener { onWatermarkPurchase() }
        view.close.setOnClickListener { onClose() }
        view.pro.setOnClickListener { onPro() }
    }

    private fun onClose() {
        callback()?.onWatermarkCloseClose()
        dismiss()
    }

    private fun onPro() {
        // The tap is tracked before the target is notified, through the same tracker call as the
        // purchase button but with a different button value.
        Tracker.tapWatermarkClose(Tracker.ButtonInWatermark.BUY_PRO)
        callback()?.onWatermarkClosePro()
        dismiss()
    }

    private fun onWatermarkPurchase() {
        Tracker.tapWatermarkClose(Tracker.ButtonInWatermark.REMOVE_WATERMARK)
        callback()?.onWatermarkClosePurchase()
        dismiss()
    }

    fun callback(): WatermarkCloseCallback? {
        return targetFragment as? WatermarkCloseCallback
    }

    interface WatermarkCloseCallback {
        fun onWatermarkCloseClose()
        fun onWatermarkClosePurchase()
        fun onWatermarkClosePro()
    }
}
