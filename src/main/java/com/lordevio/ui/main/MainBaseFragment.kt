/*
 * Base for main-screen fragments that carry an optional Project in their arguments and report
 * watermark purchases to analytics, while other purchase callbacks do nothing.
 */
package com.lordevio.ui.main

import android.os.Bundle
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.PurchaseListener
import com.lordevio.ui.router.Project

abstract class MainBaseFragment : ArgumentStatedFragment(), PurchaseListener {

    /**
     * Setting it also drops any view state stored under KEY_STATE, since the setter swaps in a
     * fresh arguments bundle.
     */
    var project: Project?
        get() =
            arguments?.getParcelable(KEY_PROJECT)
        set(value) {
            // Replaces the whole arguments bundle
            arguments = Bundle().apply {
                putParcelable(KEY_PROJECT, value)
            }
        }

    fun with(project: Project?): MainBaseFragment {
        this.project = project
        return this
    }

    override fun onPurchased(sku: String) {
        if (sku.contains("watermark"))
            Tracker.buyWatermarkFrom(sourceWatermark)
    }

    override fun onError() {}

    override fun onCanceled() {}

    companion object {
        const val KEY_PROJECT = "key_project"
    }
}
