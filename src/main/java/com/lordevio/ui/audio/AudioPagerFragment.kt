/*
 * Two-page screen with remote tracks on page 0 and local tracks on page 1, kept in step with a
 * segmented button group. Tapping a segment moves the pager. Swiping the pager moves the segment
 * through a listener that is attached only between onResume and onPause. The download repository
 * is initialised when the view is created and stopped when the view is destroyed.
 */
package com.lordevio.ui.audio

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseFragment
import com.lordevio.ui.base.annotations.Back
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.StatusBar
import com.lordevio.ui.base.annotations.Title
import stop.motion.app.R

@Layout(layout = R.layout.fragment_audio_pager)
@StatusBar(color = R.color.theme_background)
@Back
@Title(title = R.string.add_music_track_title)
class AudioPagerFragment : BaseFragment() {

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state; the other pages stay at started.
     */
    class AudioPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Positions must match the segment order in the tab group; getCount returns 2, so the
            // pager never requests the else branch.
            return when (position) {
                0 -> AudioRemoteFragment()
                1 -> AudioLocalFragment()
                else -> throw IllegalArgumentException()
            }
        }

        override fun getCount(): Int = 2

    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // Animates the segment to match the swiped page; the safe call skips this when the
            // view is gone.
            view?.findViewById<SegmentedButtonGroup>(editor.video.motion.fast.slow.R.id.tabs)?.setPosition(position, true)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager nests the pages inside this fragment's lifecycle.
        view.findViewById<ViewPager>(editor.video.motion.fast.slow.R.id.pager).adapter = AudioPagerAdapter(childFragmentManager)
        view.findViewById<SegmentedButtonGroup>(editor.video.motion.fast.slow.R.id.tabs)
            .setOnPositionChangedListener(object : SegmentedButtonGroup.OnPositionChangedListener {
                override fun onPositionChanged(position: Int) {
                    // The pager is looked up again on each tap; the safe call makes a tap that
                    // arrives after the view is destroyed do nothing.
                    this@AudioPagerFragment.view?.findViewById<ViewPager>(editor.video.motion.fast.slow.R.id.pager)?.setCurrentItem(position, true)
                }
            })
        // Sets the segment to the pager's current page without animation, so a pager restored to
        // page 1 starts with the local segment selected.
        view.findViewById<SegmentedButtonGroup>(editor.video.motion.fast.slow.R.id.tabs).setPosition(
            view.findViewById<ViewPager>(editor.video.motion.fast.slow.R.id.pager).currentItem,
            false
        )
        App.downloadRepository().init(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        App.downloadRepository().stopDownloading()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so repeated resume cycles never attach the listener
        // twice.
        view!!.findViewById<ViewPager>(editor.video.motion.fast.slow.R.id.pager).addOnPageChangeListener(pageChangeListener)
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<ViewPager>(editor.video.motion.fast.slow.R.id.pager).removeOnPageChangeListener(pageChangeListener)
    }
}
