package com.lordevio.core.data.entities

/**
 * A pack of the store feed, as the feed's JSON names its fields. look.title is the name of a string
 * resource, look.thumb the name of a drawable after its "preview_" prefix, and items the keys of the
 * items the pack unlocks. predict_id is the pack's number in the feed's order, -1 when it has none.
 */
data class PackModel(
        val id: String = "",
        val sku: String = "",
        val purchase_kind: PurchaseType = PurchaseType.FREE,
        val predict_id: Int = -1,
        val look: Look = Look(),
        val items: List<String> = emptyList()
) {

    data class Look(
            val title: String = "",
            val thumb: String = ""
    )

    companion object {
        /**
         * The pro card of the feed: its empty thumb tells it from the packs.
         */
        val proObject = PackModel(id = "pro", look = Look(title = "store_pro_card_title"))
    }
}
