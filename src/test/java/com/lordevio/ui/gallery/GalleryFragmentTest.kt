/*
 * Runs the gallery against a media store filled from temporary video files. Picking a video for
 * Reverse must open the cut screen on that file alone, with its length. A store with no videos
 * must still give a gallery list, with no items.
 */
package com.lordevio.ui.gallery

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.*
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.pick
import com.lordevio.ui.router.Action
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stop.motion.app.R

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class GalleryFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun pickedVideoOpensTheCutScreenOnIt() {
        val video = makeVideo(dir.newFile("a.mp4"), 2)
        // With two videos in the store, finding a's URI, and only a's, on the cut screen shows the
        // picked file was used rather than the other.
        mediaStore(makeVideo(dir.newFile("b.mp4"), 1), video)
        val cut = launchMain().apply { pick(R.id.reverse, video) }.waitForScreen<CutFragment>()
        assertEquals(Action.Reverse, cut.project!!.type)
        assertEquals(listOf(Uri.fromFile(video)), cut.currentSource().segments.map { it.source.uri })
        // a was made with 2 and reads 2000 here, so duration() is in milliseconds.
        assertEquals(2000L, cut.currentSource().duration())
    }

    @Test
    fun emptyStoreShowsAnEmptyGallery() {
        mediaStore()
        val activity = launchMain()
        // Fast opens the gallery here, as Reverse did above.
        activity.findViewById<View>(R.id.fast).performClick()
        val gallery = activity.waitForScreen<GalleryFragment>()
        // The adapter must exist even when empty, or the `!!` fails before the count is read.
        assertEquals(0, gallery.requireView().findViewById<RecyclerView>(R.id.gallery).adapter!!.itemCount)
    }
}
