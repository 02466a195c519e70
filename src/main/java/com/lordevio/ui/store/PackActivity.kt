/*
 * Opens a single store pack on its own screen. `launch` writes the pack kind as a "type" string,
 * the enum ordinal as "pack" and an optional tracker bundle into the Intent. `onCreate` reads them
 * back through the private getters and builds a `FilterPackFragment` or `FontPackFragment` from
 * them. `openGallery` stacks a `StoreGalleryFragment` on top; the picked item is stored in
 * `selectedMedia`, which the filter fragment reads when it resumes. As the navigator, the activity
 * sends subscription requests on to `SubscriptionActivity`.
 */
package com.lordevio.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.PackItem
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.router.MainRouter as Navigator
import com.lordevio.ui.router.RouterController
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.v3.store.FilterPackFragment
import com.lordevio.v3.store.FontPackFragment
import com.lordevio.v3.store.StoreGalleryFragment
import stop.motion.app.R

class PackActivity : BaseActivity(), Navigator {
    /**
     * Created when the activity object is constructed, before `onCreate`, with this activity
     * passed for both arguments.
     */
    val router: RouterController = RouterController.getInstance(this, this)

    companion object PackLauncher {
        // Only `FilterPack` and `FontPack` are accepted, and any other pack throws before
        // `startActivity`. The pack travels as its ordinal and is read back as
        // `values()[ordinal]`, so reordering enum constants changes which pack an Intent opens.
        fun launch(activity: Activity, pack: PackItem<*>, bundle: Bundle? = null) {
            val intent = Intent(activity, PackActivity::class.java)
            when (pack) {
                is FilterPack -> {
                    intent.putExtra("type", "filter_pack")
                    intent.putExtra("pack", pack.ordinal)
                }
                is FontPack -> {
                    intent.putExtra("type", "font_pack")
                    intent.putExtra("pack", pack.ordinal)
                }
                else -> throw IllegalArgumentException("Not implement yet")
            }
            // A null bundle is still written; `getBundle` later returns null, and `createFragment`
            // then leaves the argument out.
            intent.putExtra("tracker_data", bundle)
            activity.startActivity(intent)
        }

        /**
         * A pack of the store feed opens as the filter or font pack of the same product. Returns
         * false when the app has no such pack.
         */
        fun launch(activity: Activity, model: PackModel, bundle: Bundle? = null): Boolean {
            // Filter packs are searched before font packs, and the first pack whose SKUs contain
            // the model's SKU wins, so a SKU present in both resolves to the filter pack.
            val pack = listOf<PackItem<*>>(*FilterPack.values(), *FontPack.values()).find { it.inApp.skus.contains(model.sku) } ?: return false
            launch(activity, pack, bundle)
            return true
        }
    }

    /**
     * The type strings must match the ones `launch` writes; any other value throws.
     */
    private fun createFragment(packType: String, pack: Int, bundle: Bundle?): Fragment {
        val result: Fragment = when (packType) {
            "filter_pack" -> FilterPackFragment()
            "font_pack" -> FontPackFragment()
            else -> throw IllegalArgumentException()
        }

        result.arguments = Bundle().also {
            it.putInt("pack", pack)
            if (bundle != null) it.putBundle("tracker_data", bundle)
        }

        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        // Type, ordinal and tracker data come from the launching Intent each time `onCreate` runs.
        replace(createFragment(packType, packOrdinal, trackerData))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow is handled as a back press, so it pops a stacked gallery before
                // leaving the screen.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Set by the gallery callback and read by `FilterPackFragment.playSelectedMedia` on resume;
     * nothing here clears it.
     */
    var selectedMedia: MediaItem? = null

    /**
     * Falls back to 0 when the Intent or its extras are missing, and `getInt` also returns 0 for a
     * missing key, so the first enum constant is shown.
     */
    private val packOrdinal: Int
        get() {
            val intent = intent
            var result = 0
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    result = extras.getInt("pack")
                }
            }
            return result
        }

    private val trackerData: Bundle?
        get() {
            val intent = intent
            var result: Bundle? = null
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    result = extras.getBundle("tracker_data")
                }
            }
            return result
        }

    /**
     * Without extras, or without a "type" key, the screen opens as a filter pack.
     */
    private val packType: String
        get() {
            val intent = intent
            var result = "filter_pack"
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    result = extras.getString("type") ?: "filter_pack"
                }
            }
            return result
        }

    /**
     * The callback stores the item and then pops the gallery. That resumes the filter fragment
     * below, whose `onResume` plays the stored item.
     */
    fun openGallery() {
        addFragment(StoreGalleryFragment { mediaItem: MediaItem ->
            selectedMedia = mediaItem
            onBackPressed()
        })
    }

    override fun openSubscription(bundle: Bundle) {
        SubscriptionActivity.open(this, bundle)
    }

    /**
     * Puts the fragment over the shown one, which is held paused until the fragment is popped, so
     * it resumes then.
     */
    private fun addFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().add(R.id.container, fragment)
        // With an empty container there is nothing to cap, and only the add is committed.
        supportFragmentManager.findFragmentById(R.id.container)
            ?.let { transaction.setMaxLifecycle(it, Lifecycle.State.STARTED) }
        transaction.addToBackStack(null).commit()
    }
}
