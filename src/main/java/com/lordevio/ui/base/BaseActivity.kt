package com.lordevio.ui.base

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.lordevio.core.items.FilterPack
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.billing.InApps
import com.lordevio.ui.base.billing.PurchaseListener
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import stop.motion.app.R

/**
 * Base of the app's activities: the fragment's toolbar, runtime permissions, the store's prices,
 * and the purchase flow, whose result goes to the purchase listener of the shown fragment.
 */
open class BaseActivity : AppCompatActivity() {

    val permission: RxPermissions by lazy { RxPermissions(this) }

    private var purchaseListener: PurchaseListener? = null

    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(this)
                .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
                .enablePendingPurchases()
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                App.purchases().supported = result.responseCode == BillingClient.BillingResponseCode.OK
                if (App.purchases().supported) loadPrices()
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** Keeps the store's price of every product the app sells, for the screens that show prices. */
    private fun loadPrices() {
        val products = InApps.products + FilterPack.values().map { it.inApp }
        loadPrices(BillingClient.SkuType.INAPP, products.flatMap { it.skus.toList() })
        loadPrices(BillingClient.SkuType.SUBS, InApps.subscriptions.flatMap { it.skus.toList() })
    }

    private fun loadPrices(type: String, skus: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        billingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                App.purchases().saveDetails(details.orEmpty().associateBy { it.sku })
            }
        }
    }

    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /** Puts the fragment's toolbar up as the action bar; nested fragments leave it to their parent. */
    fun resolveToolbar(fragment: BaseFragment) {
        if (fragment.isNested) return
        val toolbar = fragment.toolbar ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(fragment.isBack)
            // Without @Title the toolbar keeps the title its layout gives it.
            fragment.title?.takeIf { it.isNotEmpty() }?.let { title = it }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        onBackPressed()
        true
    } else super.onOptionsItemSelected(item)

    /** Shows the fragment in the activity's container, in place of the one shown. */
    fun replace(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, fragment.javaClass.simpleName)
                .commit()
    }

    fun showPrivacy() {
        PrivacyDialog.show(this)
    }

    fun setFragmentPurchaseListener(listener: PurchaseListener?) {
        purchaseListener = listener
    }

    /** Drops [listener] unless another screen has set its own since (the next screen starts before this one stops). */
    fun removeFragmentPurchaseListener(listener: PurchaseListener) {
        if (purchaseListener === listener) purchaseListener = null
    }

    fun purchase(inApp: InApp, oldInApp: InApp?) = purchase(inApp.sku, oldInApp?.sku)

    /** Starts buying [sku]; [oldSku] is the subscription it replaces. */
    fun purchase(sku: String, oldSku: String?) {
        val params = BillingFlowParams.newBuilder().setSku(sku).setOldSku(oldSku).build()
        billingClient.launchBillingFlow(this, params)
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val bought = purchases.orEmpty()
                App.purchases().savePurchase(bought)
                bought.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                        .forEach { purchaseListener?.onPurchased(it.sku) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> purchaseListener?.onCanceled()
            else -> purchaseListener?.onError()
        }
    }
}
