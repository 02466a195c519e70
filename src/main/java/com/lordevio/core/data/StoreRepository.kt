package com.lordevio.core.data

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.data.entities.PurchaseType
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.Item
import com.lordevio.core.utils.FeedUtils
import com.lordevio.ui.base.data.PredictRepository
import io.reactivex.Single
import stop.motion.app.R
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The packs of the store feed. The feed is a JSON array of packs served at the address of the
 * store_feed_url setting (the system property store.feed.url wins over it), in the order the server predicts for the current order type. Until a
 * feed has loaded, the packs are the offline ones: the filter packs the app ships with.
 */
@Singleton
class StoreRepository @Inject constructor(
        private val context: Context,
        private val predictRepository: PredictRepository) {

    @Volatile
    private var loaded: List<PackModel>? = null

    private val offline: List<PackModel> by lazy {
        FilterPack.values().map { pack ->
            PackModel(
                    id = pack.name,
                    sku = pack.inApp.sku,
                    purchase_kind = PurchaseType.PAID,
                    predict_id = pack.ordinal,
                    look = PackModel.Look(
                            title = context.resources.getResourceEntryName(pack.titleRes),
                            thumb = pack.name.lowercase()),
                    items = pack.items.map { it.key() })
        }
    }

    /**
     * Loads the feed, asking for the order type as the "type" parameter. The loaded packs are kept
     * for findPacksBy.
     */
    fun predictPacks(): Single<List<PackModel>> = Single.fromCallable {
        val type = URLEncoder.encode(predictRepository.type(), "UTF-8")
        val url = (System.getProperty(KEY_URL) ?: context.getString(R.string.store_feed_url)) + "?type=" + type
        FeedUtils.read<List<PackModel>>(url, object : TypeToken<List<PackModel>>() {}.type, "Store feed").also { loaded = it }
    }

    fun packsOffline(): List<PackModel> = offline

    /**
     * The packs that unlock the item, from the loaded feed, or the offline packs before it loaded.
     */
    fun findPacksBy(item: Item): List<PackModel> =
            (loaded ?: offline).filter { it.items.contains(item.key()) }

    private companion object {
        const val KEY_URL = "store.feed.url"
    }
}
