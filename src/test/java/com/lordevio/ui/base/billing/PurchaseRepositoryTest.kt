/*
 * Checks the shared purchase store from App.purchases() against the offline pack catalogue. A paid
 * pack, and Filter.Filter7 which it contains, stay locked until the pack's product or a Pro
 * subscription is saved. A gift pack unlocks on the device alone. Setting supported to false makes
 * both the gift and a bought pack report unavailable. The watermark stays until its removal
 * product or Pro is saved.
 */
package com.lordevio.ui.base.billing

import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.data.entities.PurchaseType
import com.lordevio.core.items.Filter
import com.lordevio.ui.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseRepositoryTest {

    private val purchases = App.purchases()
    /**
     * single throws unless the offline catalogue has exactly one pack with this id, so a renamed
     * or duplicated pack fails every test here.
     */
    private val vanillaSky = App.storeRepository().packsOffline().single { it.id == "VanillaSky" }

    @Test
    fun paidPackIsLockedUntilItsProductOrProIsBought() {
        assertFalse(purchases.isAvailable(vanillaSky))
        assertFalse(purchases.isAvailable(Filter.Filter7))
        // While the filter is locked, findUnlockedPack names the pack whose purchase would unlock
        // it; once the pack is bought it returns null.
        assertEquals(vanillaSky, purchases.findUnlockedPack(Filter.Filter7))

        purchases.savePurchase(vanillaSky.sku)
        assertTrue(purchases.isAvailable(vanillaSky))
        assertTrue(purchases.isAvailable(Filter.Filter7))
        assertNull(purchases.findUnlockedPack(Filter.Filter7))

        // Saving with isPurchased = false marks the product as not bought, so the pack locks again
        // and the Pro check that follows is seen on its own.
        purchases.savePurchase(vanillaSky.sku, isPurchased = false)
        assertFalse(purchases.isAvailable(vanillaSky))
        purchases.savePurchase(InApps.PRO_SUB_YEAR.sku)
        assertTrue(purchases.isPro())
        assertTrue(purchases.isAvailable(vanillaSky))
    }

    @Test
    fun giftPackIsUnlockedOnTheDeviceAndNothingIsAvailableWithoutBilling() {
        val gift = PackModel(id = "north", purchase_kind = PurchaseType.GIFT, items = listOf("Reptile"))
        assertFalse(purchases.isAvailable(gift))
        purchases.unlockPack(gift)
        assertTrue(purchases.isAvailable(gift))

        purchases.savePurchase(vanillaSky.sku)
        // With billing unsupported, even the bought pack and the device-unlocked gift report
        // unavailable.
        purchases.supported = false
        assertFalse(purchases.isAvailable(gift))
        assertFalse(purchases.isAvailable(vanillaSky))
    }

    @Test
    fun watermarkStaysUntilItsRemovalOrProIsBought() {
        assertTrue(purchases.hasWatermark())
        purchases.savePurchase(InApps.WATERMARK.sku)
        assertFalse(purchases.hasWatermark())
        // The removal product is revoked first so that only Pro can explain the missing watermark.
        purchases.savePurchase(InApps.WATERMARK.sku, isPurchased = false)
        purchases.savePurchase(InApps.PRO.sku)
        assertFalse(purchases.hasWatermark())
    }
}
