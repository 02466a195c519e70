/*
 * Decides whether items, packs and InApp products are unlocked, from per-SKU purchase flags and
 * prices kept in PurchasePreferences and gift unlocks kept in GiftPreferences. Billing results
 * come in through saveDetails and savePurchase, and the isAvailable overloads then read those
 * stored flags. Null arguments count as available. Otherwise the public checks return true when
 * Flavor.hasInApps() is false or isPro() holds, and false while supported is false.
 */
package com.lordevio.ui.base.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.lordevio.core.data.StoreRepository
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.data.entities.PurchaseType
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Item
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.base.data.preferences.GiftPreferences
import com.lordevio.ui.base.data.preferences.PurchasePreferences

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PurchaseRepository @Inject constructor(
        private val purchasePreferences: PurchasePreferences,
        private val giftPreferences: GiftPreferences,
        private val storeRepository: StoreRepository) {

    /**
     * When false, paid and gift content is reported locked unless the flavor has no in-apps or the
     * user is pro.
     */
    var supported = true

    fun saveDetails(details: Map<String, SkuDetails>) {
        // The price string and the micros amount are stored under the map key rather than under
        // the detail's own SKU.
        details.forEach { (sku, detail) ->
            purchasePreferences.savePrice(sku, detail.price)
            purchasePreferences.saveAmount(sku, detail.priceAmountMicros)
        }
    }

    fun savePurchase(sku: String, isPurchased: Boolean = true) {
        purchasePreferences.purchased(sku, isPurchased)
    }

    fun savePurchase(purchases: List<Purchase>) = purchases.forEach {
        // A purchase in any state other than PURCHASED clears the flag for its SKU, so a later
        // non-purchased update overwrites an earlier true.
        savePurchase(it.sku, it.purchaseState == Purchase.PurchaseState.PURCHASED)
    }

    /**
     * The SKU is resolved through InApp.sku, so this may read the remote-config choice, and an
     * unsaved SKU gives an empty string.
     */
    fun getPrice(inApp: InApp): String = purchasePreferences.getPrice(inApp.sku)

    fun getPrice(sku: String): String = purchasePreferences.getPrice(sku)

    fun getAmount(inApp: InApp): Long = purchasePreferences.getAmount(inApp.sku)

    fun getAmount(sku: String): Long = purchasePreferences.getAmount(sku)

    fun isAvailable(item: Item): Boolean {
        val inApp = item.inApp()
        if (inApp != null) {
            return isAvailable(inApp)
        }
        // Items without their own InApp are locked by their packs, and one locked GIFT pack or one
        // unpurchased PAID pack is enough to lock the item.
        if (Flavor.hasInApps() && !isPro()) {
            if (!supported) return false
            storeRepository.findPacksBy(item).forEach {
                if (it.purchase_kind == PurchaseType.GIFT && !giftPreferences.isUnlocked(it.id)) {
                    return false
                }
                if (it.purchase_kind == PurchaseType.PAID && !isAvailable(it.sku)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * True if any pack returned for the item is a GIFT, whether or not it has been unlocked.
     */
    fun isGift(item: Item): Boolean {
        storeRepository.findPacksBy(item).forEach { pack ->
            if (pack.purchase_kind == PurchaseType.GIFT) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first pack still blocking the item, using the same tests as isAvailable(item)
     * but without the flavor, pro or supported checks. Null means nothing blocks it.
     */
    fun findUnlockedPack(item: Item): PackModel? {
        storeRepository.findPacksBy(item).forEach {
            if (it.purchase_kind == PurchaseType.GIFT && !giftPreferences.isUnlocked(it.id)) {
                return it
            }
            if (it.purchase_kind == PurchaseType.PAID && !isAvailable(it.sku)) {
                return it
            }
        }
        return null
    }

    fun isAvailable(inApp: InApp?): Boolean {
        if (inApp != null) {
            if (Flavor.hasInApps() && !isPro()) {
                if (!supported) return false
                // Any one purchased SKU unlocks the product, not only the active sku; for example,
                // skus ("a","b") with only "b" purchased gives true.
                inApp.skus.forEach { sku ->
                    if (isAvailable(sku)) {
                        return true
                    }
                }
                return false
            }
        }
        return true
    }

    fun isAvailable(item: Item, pack: PackModel?) = if (pack != null) {
        // Grayscale alone may be unlocked either through its own item rules or through the pack,
        // while other items follow the pack only.
        if (item == Filter.Grayscale) (isAvailable(item) || isAvailable(pack))
        else isAvailable(pack)
    } else true

    fun isAvailable(packModel: PackModel): Boolean {
        if (!Flavor.hasInApps() || isPro()) return true
        if (!supported) return false
        if (packModel.purchase_kind == PurchaseType.GIFT && giftPreferences.isUnlocked(packModel.id)) {
            return true
        }
        // Any purchase_kind other than GIFT or PAID counts as locked.
        return when (packModel.purchase_kind) {
            PurchaseType.GIFT -> giftPreferences.isUnlocked(packModel.id)
            PurchaseType.PAID -> isAvailable(packModel.sku)
            else -> false
        }
    }

    private fun isAvailable(key: String): Boolean = purchasePreferences.isPurchased(key)

    fun unlockPack(packModel: PackModel) = giftPreferences.unlock(packModel.id)

    /**
     * The watermark shows only in the Lordevio flavor while WATERMARK is unavailable, so pro users
     * and flavors without in-apps never get it.
     */
    fun hasWatermark() = !isAvailable(InApps.WATERMARK) && Flavor.isLordevio()

    /**
     * Flavor.isDebug forces false. With no argument any of the three PRO products counts;
     * otherwise only the given product's skus are checked.
     */
    fun isPro(inApp: InApp? = null): Boolean = if (Flavor.isDebug) false else when (inApp) {
        null -> isPurchased(InApps.PRO) || isPurchased(InApps.PRO_SUB_MONTH) || isPurchased(InApps.PRO_SUB_YEAR)
        else -> isPurchased(inApp)
    }

    private fun isPurchased(inApp: InApp): Boolean {
        inApp.skus.forEach { sku ->
            if (isPurchased(sku)) {
                return true
            }
        }
        return false
    }

    private fun isPurchased(key: String): Boolean = purchasePreferences.isPurchased(key)
}
