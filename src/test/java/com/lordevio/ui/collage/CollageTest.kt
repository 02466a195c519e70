/*
 * Drives the collage feature end to end on a Robolectric MainActivity. setUp makes ten still
 * pictures and one clip with ffmpeg, registers them in the media store and launches the main
 * screen. The tests pick media through pick, reach the editor through openEditor, and work its
 * panels with option, drag and pinch. They then check the CollageView's models, cells, grid,
 * background, radius and distance. The export tests run the started services and read the result
 * back from the last fragment, sampling pixels of the photo or probing the video with ffprobe.
 * Each step is followed by idle, afterDebounce or run so that work posted to the main looper has
 * happened before the next check.
 */
package com.lordevio.ui.collage

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lordevio.assertColor
import com.lordevio.duration
import com.lordevio.ffmpeg
import com.lordevio.idle
import com.lordevio.launchMain
import com.lordevio.makeVideo
import com.lordevio.mediaStore
import com.lordevio.runStartedServices
import com.lordevio.trackerEvents
import com.lordevio.afterDebounce
import com.lordevio.ui.collage.adapter.LayoutsAdapter
import com.lordevio.ui.collage.enums.CollageImage
import com.lordevio.ui.collage.widget.CollageTutorialBubble
import com.lordevio.ui.collage.widget.preview.CollageView
import com.lordevio.ui.dialog.collage.CollagePremiumDialog
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.ui.tools.ToolsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stop.motion.app.R
import java.io.File
import java.time.Duration

/**
 * Native graphics mode makes Robolectric draw real pixels, which the exported photo's colour
 * checks need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollageTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var activity: MainActivity
    private lateinit var images: List<File>
    private lateinit var videos: List<File>

    @Before
    fun setUp() {
        // Ten pictures: red, blue, then grey ones; and one clip with sound.
        val colors = listOf("ff0000", "0000ff") + List(8) { "808080" }
        // images[0] is red and images[1] is blue; the photo export test relies on that order when
        // it samples the two cells.
        images = colors.mapIndexed { i, color ->
            File(folder.root, "image$i.png").also { ffmpeg("-y", "-f", "lavfi", "-i", "color=c=0x$color:s=320x240", "-frames:v", "1", it.path) }
        }
        // The clip's length sets the expected length of the exported video collage, about 2 s.
        videos = listOf(makeVideo(File(folder.root, "clip.mp4"), 2))
        mediaStore(*videos.toTypedArray(), images = images)
        activity = launchMain()
    }

    @Test
    fun picksTwoToNineItemsOfBothTabsAndOpensTheEditor() {
        activity.findViewById<View>(R.id.collageLayout).performClick()
        idle()
        // Next stays hidden until at least two items are chosen.
        val next = view<View>(R.id.next)
        pick(MediaType.Image, 0)
        assertEquals(View.GONE, next.visibility)
        pick(MediaType.Image, 1)
        assertEquals(View.VISIBLE, next.visibility)
        // A second tap drops the item again.
        pick(MediaType.Image, 1)
        assertEquals(View.GONE, next.visibility)
        // The second tab holds the videos; pick opens the same tab by index.
        view<ViewGroup>(R.id.tabs).getChildAt(1).performClick()
        pick(MediaType.Video, 0)
        (1..7).forEach { pick(MediaType.Image, it) }
        // The tenth is refused with the limit message.
        pick(MediaType.Image, 8)
        // The limit is passed to the string as the text "9", not as a number.
        assertEquals(activity.getString(R.string.collage_picker_limit_error, "9"), view<TextView>(R.id.snackbar_text).text.toString())
        next.performClick()
        afterDebounce()
        val collage = view<CollageView>(R.id.collage)
        // The editor keeps the order of picking, so the clip sits second: image 0, the clip, then
        // images 1 to 7.
        assertEquals(listOf(images[0], videos[0]) + images.subList(1, 8), collage.models!!.map { File(it.item.uri.path!!) })
        assertEquals(9, collage.cells!!.size)
    }

    /** Add picks up to the free slots; a full collage (nine) disables it. */
    @Test
    fun addMorePicksUpToTheFreeSlotsAndTheyJoinTheCollage() {
        // Seven pictures (positions 0 to 6) leave two of the nine slots free.
        val collage = openEditor(*IntArray(7) { it })
        shadowOf(activity).clickMenuItem(R.id.action_edit)
        val add = view<View>(R.id.editAdd)
        assertTrue(add.isEnabled)
        add.performClick()
        // The request intent is used both to build the extra gallery and, later, to deliver its
        // result back.
        val request = shadowOf(activity).nextStartedActivityForResult
        val more = Robolectric.buildActivity(CollageMoreGalleryActivity::class.java, request.intent).setup().get()
        idle()
        // 9 − 7 = 2: the extra gallery allows only as many picks as there are free slots.
        assertEquals(2, more.maxSelected())
        assertEquals(View.GONE, more.findViewById<View>(R.id.isLoop).visibility)
        pick(MediaType.Image, 7, more)
        pick(MediaType.Image, 8, more)
        more.findViewById<View>(R.id.next).performClick()
        afterDebounce()
        val result = shadowOf(more)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Hands the extra gallery's result to the main activity as if that gallery had finished.
        shadowOf(activity).receiveResult(request.intent, result.resultCode, result.resultIntent)
        idle()
        // The two new pictures are appended after the seven, giving images 0 to 8 in order.
        assertEquals(images.subList(0, 9), collage.models!!.map { File(it.item.uri.path!!) })
        assertEquals(9, collage.cells!!.size)
        assertFalse(add.isEnabled)
    }

    @Test
    fun layoutsBackgroundsAndThePremiumGate() {
        val collage = openEditor(0, 1)
        view<View>(R.id.collageLayout).performClick()
        idle()
        val layouts = view<RecyclerView>(R.id.layoutChooser)
        // Choosing the second layout in the chooser makes it the collage's grid.
        layouts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals((layouts.adapter as LayoutsAdapter).models!![1], collage.grid)

        view<View>(R.id.collageBackground).performClick()
        idle()
        // Each option button is tracked under its own name.
        assertEquals(listOf("collage_options {type=layout}", "collage_options {type=background}"),
            trackerEvents().filter { it.startsWith("collage_options") })
        // Opening this option selects the first background picture straight away.
        option(1)
        assertEquals(CollageImage.values()[0], collage.collageBackground.image)
        // A premium picture may be tried, but closing the panel without Pro asks to buy it.
        view<RecyclerView>(R.id.images).smoothScrollToPosition(CollageImage.CITY.ordinal)
        run(3000)
        assertEquals(CollageImage.CITY, collage.collageBackground.image)
        view<View>(R.id.done).performClick()
        run(1000)
        // Closing the panel with a premium picture and no Pro adds this dialog under its class
        // name.
        val dialog = activity.supportFragmentManager.findFragmentByTag("CollagePremiumDialog") as CollagePremiumDialog
        dialog.requireView().findViewById<View>(R.id.buy).performClick()
        idle()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // More than the router's 500 ms tap guard, so the Next tap below is not dropped.
        run(600)
        // Next does not go on with a premium background either.
        shadowOf(activity).clickMenuItem(R.id.action_next)
        idle()
        // Next is also stopped, and the premium dialog is shown again on top.
        assertTrue(activity.supportFragmentManager.fragments.last() is CollagePremiumDialog)
    }

    @Test
    fun slidersSetCornersAndSpacingAndAPinchZoomsACell() {
        val collage = openEditor(0, 1)
        // The gap before the sliders move, to prove below that spacing really changed.
        val gap = collage.cells!![1].left - collage.cells!![0].right
        view<View>(R.id.collageBackground).performClick()
        idle()
        option(3)
        // Dragging far past either end clamps the slider, giving the largest radius here and no
        // spacing below.
        drag(view(R.id.radiusSlider), 0f, 10_000f)
        option(4)
        drag(view(R.id.distanceSlider), 10_000f, 0f)
        assertEquals(1f, collage.radius)
        assertEquals(0f, collage.distance)
        // With zero spacing, the second cell starts exactly where the first ends.
        assertTrue(gap > 0 && collage.cells!![1].left == collage.cells!![0].right)
        val image = collage.cellsViews()[0].findViewById<View>(R.id.image)
        // Spreads two fingers from 100 to 300 px apart over the first cell's image.
        pinch(image, 100f, 300f)
        assertTrue(collage.models!![0].scale > 1f)
        val data = collage.collageData()
        // The export radius is half the narrowest cell's width, scaled from the view to the
        // 1440-pixel output. For example, a 720-pixel-wide view whose narrowest cell is 360 wide
        // gives 360 / 2 × 1440 / 720 = 360.
        assertEquals(collage.cells!!.minOf { it.width() } / 2 * 1440 / collage.width, data.radius, 0.5f)
        // The zoom of a cell is carried into the export data unchanged.
        assertEquals(collage.models!![0].scale, data.items[0].scale)
    }

    @Test
    fun editModeSwapsAndRemovesCellsAndShowsTheTutorials() {
        val collage = openEditor(0, video = true)
        val layout = view<ViewGroup>(R.id.layout)
        // singleOrNull gives null when there is no bubble, and also when there is more than one.
        val bubble = { layout.children().filterIsInstance<CollageTutorialBubble>().singleOrNull() }
        // The loop switch is hidden outside edit mode, even with a clip in the collage.
        assertEquals(View.GONE, view<View>(R.id.isLoop).visibility)
        bubble()!!.findViewById<View>(R.id.okay).performClick()
        // Tapping okay removes the first tutorial bubble; entering edit mode then shows the
        // change-order one.
        assertEquals(null, bubble())

        shadowOf(activity).clickMenuItem(R.id.action_edit)
        assertEquals(activity.getString(R.string.collage_change_order), bubble()!!.findViewById<TextView>(R.id.title).text)
        assertEquals(View.VISIBLE, view<View>(R.id.isLoop).visibility)
        val (first, second) = collage.models!!
        val from = collage.cells!![0]
        val to = collage.cells!![1]
        // Dragging from the first cell's centre to the second's swaps their models.
        drag(collage, from.centerX(), to.centerX(), from.centerY())
        assertEquals(listOf(second, first), collage.models)

        collage.cellsViews().first { it.model == first }.findViewById<View>(R.id.close).performClick()
        idle()
        assertEquals(listOf(second), collage.models)
        assertEquals(1, collage.cells!!.size)
        // Closing the last remaining cell leaves the collage screen entirely.
        collage.cellsViews().single().findViewById<View>(R.id.close).performClick()
        afterDebounce()
        assertTrue(activity.supportFragmentManager.fragments.last() !is CollageFragment)
    }

    @Test
    fun exportsAPhotoCollageOnTheBackgroundWithRoundCorners() {
        val collage = openEditor(0, 1)
        view<View>(R.id.collageBackground).performClick()
        idle()
        // Picks the first background picture, then opens the corner slider and drags it to its
        // maximum radius.
        option(1)
        option(3)
        drag(view(R.id.radiusSlider), 0f, 10_000f)
        view<View>(R.id.done).performClick()
        run(1000)
        // The bound is read in the export's 1440-pixel space, so it can index the photo's pixels
        // directly.
        val cell = collage.collageData().items[0].bound
        shadowOf(activity).clickMenuItem(R.id.action_next)
        idle()
        // Next starts the export as a service, which Robolectric only runs when asked.
        runStartedServices()
        idle()
        val completed = activity.supportFragmentManager.fragments.last() as CompletedFragment
        val photo = BitmapFactory.decodeFile(completed.project!!.collageImageResult!!.path)
        assertEquals(1440, photo.width)
        assertEquals(1440, photo.height)
        val citrus = Color.rgb(0xF5, 0xB7, 0x2E)
        // The corner pixel shows the background colour that the test expects from the first
        // background picture.
        assertColor(citrus, photo.getPixel(4, 4))
        assertColor(Color.RED, photo.getPixel(cell.centerX().toInt(), cell.centerY().toInt()))
        // 8 px inside the cell's top-left corner, the rounded corner shows the background, not
        // red.
        assertColor(citrus, photo.getPixel(cell.left.toInt() + 8, cell.top.toInt() + 8))
        // Mirroring x across the 1440-pixel width lands in the second cell, which is blue.
        assertColor(Color.BLUE, photo.getPixel(1440 - cell.centerX().toInt(), cell.centerY().toInt()))
    }

    @Test
    fun exportsAVideoCollageAsLongAsItsLongestClip() {
        openEditor(0, 1, video = true)
        shadowOf(activity).clickMenuItem(R.id.action_next)
        idle()
        runStartedServices()
        idle()
        val tools = activity.supportFragmentManager.fragments.last() as ToolsFragment
        val video = File(tools.project!!.cutResult!!.path!!)
        // ffprobe prints the video stream's width and height as comma-separated values.
        assertEquals("1440,1440", ffmpeg("-show_entries", "stream=width,height", "-select_streams", "v", "-of", "csv=p=0", video.path, tool = "ffprobe").trim())
        assertEquals(2.0, duration(video), 0.2)
        // The clip's sound comes along.
        assertTrue(ffmpeg("-show_entries", "stream=codec_type", "-of", "csv=p=0", video.path, tool = "ffprobe").contains("audio"))
    }

    /** Opens the editor on the pictures at [positions] (and the clip). */
    private fun openEditor(vararg positions: Int, video: Boolean = false): CollageView {
        activity.findViewById<View>(R.id.collageLayout).performClick()
        idle()
        positions.forEach { pick(MediaType.Image, it) }
        if (video) pick(MediaType.Video, 0)
        view<View>(R.id.next).performClick()
        afterDebounce()
        // A user takes a moment before the next tap (the router drops taps within 500 ms).
        run(600)
        return view(R.id.collage)
    }

    /**
     * host lets the same steps pick inside the extra gallery activity as well as the main one.
     */
    private fun pick(type: MediaType, position: Int, host: Activity = activity) {
        val pager = host.findViewById<ViewPager2>(R.id.pager)
        // The photos' tab comes first.
        val tab = if (type == MediaType.Image) 0 else 1
        // The page switch is made without animation, and 100 ms is enough for the page to lay out.
        pager.setCurrentItem(tab, false)
        run(100)
        // ViewPager2's first child is its inner RecyclerView; the holder at the tab's position is
        // that page, itself a list of media.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(tab)!!.itemView as RecyclerView
        // Scrolling first makes sure the item's holder is bound; otherwise
        // findViewHolderForAdapterPosition returns null and the !! throws.
        page.scrollToPosition(position)
        run(100)
        page.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun option(position: Int) {
        // The click goes to the option's title view rather than to the row itself.
        view<RecyclerView>(R.id.optionList).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.title).performClick()
        run(100)
    }

    /**
     * Sends down, a move halfway, a move to the end and up, all with one timestamp; y defaults to
     * 1 px, which suits the thin sliders.
     */
    private fun drag(view: View, fromX: Float, toX: Float, y: Float = 1f) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)
            .forEach { (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0)) }
        idle()
    }

    /** Two fingers moving apart from [from] to [to] px. */
    private fun pinch(view: View, from: Float, to: Float) {
        val time = SystemClock.uptimeMillis()
        // Two pointers with ids 0 and 1, placed on a vertical line at x = 80 and centred on y =
        // 150, span px apart.
        val ids = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        fun event(action: Int, span: Float, count: Int = 2) = MotionEvent.obtain(time, time, action, count, ids,
            arrayOf(MotionEvent.PointerCoords().apply { x = 80f; y = 150f - span / 2 }, MotionEvent.PointerCoords().apply { x = 80f; y = 150f + span / 2 }),
            0, 0, 1f, 1f, 0, 0, 0, 0)
        // The down and up events carry a count of 1, so they describe only the first finger.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from, 1))
        // The pointer index is shifted into the action to say that the second finger, index 1,
        // went down.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from))
        (1..5).forEach { view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from + (to - from) * it / 5)) }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), to))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to, 1))
        idle()
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due.
     */
    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
}
