package com.lordevio.ui.speed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import com.lordevio.*
import com.lordevio.ui.*
import com.lordevio.ui.base.extensions.dimenInt
import com.lordevio.ui.base.extensions.getDisplayWidth
import com.lordevio.ui.dialog.tutorial.SpeedTutorialDialog
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.SpeedType
import com.lordevio.ui.edit.widget.model.width
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Project
import com.lordevio.ui.speed.widget.SpeedSeekView
import com.lordevio.ui.speed.widget.TutorialArrowView
import com.lordevio.ui.speed.widget.picker.ValuesPickerView
import com.lordevio.ui.tools.ToolsFragment
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stop.motion.app.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProbingRetriever::class])
class SpeedFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()

    private lateinit var activity: MainActivity

    /** From the main screen, the action on a video of that many seconds, up to the speed screen. */
    private fun openSpeed(action: Int, seconds: Int): SpeedFragment {
        activity = edit(action, makeVideo(dir.newFile("a.mp4"), seconds))
        activity.next()
        return activity.waitForScreen<SpeedFragment>().also { speed -> waitFor { speed.seek.getPropertiesView() != null } }
    }

    private val SpeedFragment.seek get() = requireView().findViewById<SpeedSeekView>(R.id.seek)
    private fun SpeedFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun SpeedFragment.ranges() = undoManager!!.current().map { it as SpeedProperty }

    /** Where a fraction of the video lies on the properties view (the playhead's is under the cursor). */
    private fun SpeedFragment.x(fraction: Float) = getDisplayWidth(requireContext()) / 2f + seek.frames().width() * fraction - seek.offset()
    private fun SpeedFragment.y() = seek.getPropertiesView()!!.paddingTop + 2f

    /** Taps (twice: double taps) the middle of a range as a finger would. */
    private fun SpeedFragment.tapRange(range: SpeedProperty, double: Boolean = false) {
        val view = seek.getPropertiesView()!!
        view.tap(x((range.start + range.end) / 2), y() + 8f)
        if (double) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            view.tap(x((range.start + range.end) / 2), y() + 8f)
        }
    }

    @Test
    fun fastRangeAtItsPickedValueShortensTheOutput() {
        val speed = openSpeed(R.id.fast, 20)
        // The screen's first show is tracked under its own type.
        assertTrue(trackerEvents().contains("open {name=fast}"))
        assertEquals(View.GONE, speed.requireView().findViewById<View>(R.id.slow).visibility)
        speed.click(R.id.fast)
        waitFor { speed.ranges().size == 1 }
        val range = speed.ranges()[0]
        assertEquals(SpeedType.Fast to 2f, range.key to range.value)
        // Played, the preview runs at the range's speed.
        val player = speed.requireView().findViewById<SurfacePlayerView>(R.id.player).player
        speed.click(R.id.play)
        waitFor { player.speed == 2f }
        speed.click(R.id.player)
        // Selecting the range shows its values; two steps right of ×2 is ×2.5.
        speed.tapRange(range)
        val values = speed.requireView().findViewById<ValuesPickerView>(R.id.fastValues)
        waitFor { values.visibility == View.VISIBLE && values.childCount > 0 }
        values.smoothScrollBy(2 * dimenInt(speed.requireContext(), R.dimen.edit_speed_value_width), 0)
        waitFor { speed.seek.getProperties()[0].let { it as SpeedProperty }.value == 2.5f }
        speed.click(R.id.clear)
        activity.next()
        waitFor { activity.supportFragmentManager.findFragmentByTag("QualityDialog")?.view != null }
        (activity.supportFragmentManager.findFragmentByTag("QualityDialog") as DialogFragment).requireView()
            .findViewById<View>(R.id.high).performClick()
        val tools = activity.process() as ToolsFragment
        assertEquals(Project.Processing.Speed, tools.project!!.processing)
        val fast = 20.0 * (range.end - range.start)
        assertEquals(20.0 - fast + fast / 2.5, duration(tools.output), 0.25)
    }

    @Test
    fun rangesFollowTheRulesAndTheHistory() {
        val speed = openSpeed(R.id.slowFast, 20)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SpeedTutorialDialog") is SpeedTutorialDialog)
        speed.click(R.id.slow)
        waitFor { speed.ranges().size == 1 }
        // While paused, arrows point at the new range's handles once it is drawn (Robolectric draws nothing itself).
        val properties = speed.seek.getPropertiesView()!!
        properties.draw(Canvas(Bitmap.createBitmap(properties.width, properties.height, Bitmap.Config.ARGB_8888)))
        val layout = speed.requireView().findViewById<ViewGroup>(R.id.layout)
        waitFor { layout.children.any { it is TutorialArrowView } }
        // The playhead lies in that range now: another one is refused with the alert.
        speed.click(R.id.fast)
        waitFor { ShadowToast.getTextOfLatestToast() == speed.getString(R.string.edit_speed_alert) }
        assertEquals(listOf(-2f), speed.ranges().map { it.value })
        // Its end handle dragged a tenth of the video to the right.
        val added = speed.ranges()[0]
        val end = speed.x(added.end) - 2f
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            val x = if (i == 0) end else end + speed.seek.frames().width() / 10f
            properties.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, action, x, speed.y() + 8f, 0))
        }
        waitFor { speed.ranges()[0].end > added.end }
        assertEquals(added.end + 0.1f, speed.ranges()[0].end, 0.01f)
        // A double tap fills the gap, here the whole video; undo takes it back.
        speed.tapRange(speed.ranges()[0], double = true)
        waitFor { speed.ranges()[0].end == 1f }
        speed.click(R.id.undo)
        waitFor { speed.seek.getProperties()[0].end < 1f }
        speed.click(R.id.clear)
        waitFor { speed.ranges().isEmpty() }
        speed.click(R.id.undo)
        waitFor { speed.ranges().size == 1 }
        // The close icon of the selected range removes it.
        speed.tapRange(speed.ranges()[0])
        waitFor { speed.requireView().findViewById<View>(R.id.slowValues).visibility == View.VISIBLE }
        properties.tap(speed.x(speed.ranges()[0].end) - 1f, speed.y())
        waitFor { speed.ranges().isEmpty() }
        // Without ranges Next goes on to the tools at once.
        activity.next()
        activity.waitForScreen<ToolsFragment>()
        assertNull(activity.supportFragmentManager.findFragmentByTag("QualityDialog"))
    }
}
