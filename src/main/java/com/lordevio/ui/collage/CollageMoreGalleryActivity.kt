/*
 * Hosts CollageGalleryFragment in a frame layout and hands the picked media items back to the
 * activity that launched it. A caller starts it with open, passing a selection cap as an intent
 * extra, which maxSelected reads back. closeWithResult sets RESULT_OK with the chosen items as a
 * parcelable array and finishes. The caller then unpacks that array in onActivityResult with
 * getResult, matching on REQUEST.
 */
package com.lordevio.ui.collage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.gallery.model.MediaItem
import stop.motion.app.R

class CollageMoreGalleryActivity : BaseActivity() {
    companion object {
        const val REQUEST = 9483

        const val KEY_PARAM_MAX_SELECT = "KEY_MAX_SELECT"
        const val KEY_RESULT = "KEY_COLLAGE_MORE_RESULT"

        fun open(activity: BaseActivity, max: Int = Grid.MAX) {
            activity.startActivityForResult(Intent(activity, CollageMoreGalleryActivity::class.java).apply {
                putExtra(KEY_PARAM_MAX_SELECT, max)
            }, REQUEST)
        }

        /**
         * Yields null when data is null, has no KEY_RESULT array, or the cast fails; otherwise the
         * array is copied into a list.
         */
        fun getResult(data: Intent?): List<MediaItem>? =
            data?.getParcelableArrayExtra(KEY_RESULT)?.toList() as? List<MediaItem>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        replace(CollageGalleryFragment())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }


    /**
     * Falls back to Grid.MAX when the extra or intent is missing, which is the same default that
     * open uses.
     */
    fun maxSelected(): Int = intent?.getIntExtra(KEY_PARAM_MAX_SELECT, Grid.MAX) ?: Grid.MAX

    fun closeWithResult(list: List<MediaItem>) {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(KEY_RESULT, list.toTypedArray())
        )
        finish()
    }
}
