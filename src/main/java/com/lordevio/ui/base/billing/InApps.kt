/*
 * Holds the store products, each an InApp built from one id, and groups them by how they are sold.
 */
package com.lordevio.ui.base.billing

object InApps {
    @JvmField val PRO = InApp("pro_forever")
    @JvmField val PRO_SUB_MONTH = InApp("pro_sub_month")
    @JvmField val PRO_SUB_YEAR = InApp("pro_sub_year")
    @JvmField val WATERMARK = InApp("remove_watermark")

    @JvmField val DIGITALCLOCK = InApp("frame_digital_clock")
    @JvmField val DOLLAR = InApp("frame_dollar")
    @JvmField val GLITCH = InApp("frame_glitch")
    @JvmField val GOLDENSTARS = InApp("frame_golden_stars")
    @JvmField val HELLOWINTER = InApp("frame_hello_winter")
    @JvmField val REC = InApp("frame_rec")
    @JvmField val REDPAINT = InApp("frame_red_paint")

    /** The one-time products sold apart from the packs. */
    val products: List<InApp>
        get() = listOf(PRO, WATERMARK, DIGITALCLOCK, DOLLAR, GLITCH, GOLDENSTARS, HELLOWINTER, REC, REDPAINT)

    /**
     * Built anew on each read; BaseActivity asks the store for these as subscriptions and for the
     * products as one-time items.
     */
    val subscriptions: List<InApp>
        get() = listOf(PRO_SUB_MONTH, PRO_SUB_YEAR)
}
