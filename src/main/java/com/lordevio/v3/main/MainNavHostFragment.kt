/*
 * Keeps a bottom navigation bar in step with a nested NavController that switches between main,
 * store and settings screens. A destination change selects the matching tab, and a tab tap
 * navigates with the action that leads from the current destination to the chosen screen. The
 * controller is found through a child fragment tag, so each lookup may return null. Both listeners
 * are attached in onViewCreated and detached in onDestroyView.
 */
package com.lordevio.v3.main

import android.os.Bundle
import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.main.MainBaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lordevio.ui.base.annotations.Layout as ScreenLayout
import stop.motion.app.R

@ScreenLayout(R.layout.main_navigation_fragment)
class MainNavHostFragment : MainBaseFragment(),
        NavController.OnDestinationChangedListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    override val title: String?
        get() = "main screen"

    /**
     * Null when no child fragment has the tag; callers then skip their work.
     */
    private fun findNavController(): NavController? {
        return childFragmentManager.findFragmentByTag(getString(R.string.tag_main_nav_fragment))
                ?.findNavController()
    }

    private fun attachNavListeners() {
        view!!.findViewById<BottomNavigationView>(R.id.bottomNav).setOnNavigationItemSelectedListener(this)
        findNavController()?.addOnDestinationChangedListener(this)
    }

    private fun detachNavListeners() {
        view!!.findViewById<BottomNavigationView>(R.id.bottomNav).setOnNavigationItemSelectedListener(null)
        findNavController()?.removeOnDestinationChangedListener(this)
    }

    /**
     * A destination with no matching tab leaves the selection unchanged. Setting selectedItemId
     * calls onNavigationItemSelected again, but because that tab matches the current destination,
     * no inner branch applies and nothing navigates.
     */
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        when (destination.id) {
            R.id.mainFragment ->
                view!!.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.action_editing
            R.id.storeFragment ->
                view!!.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.action_materials
            R.id.settingsFragment ->
                view!!.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.action_settings
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning false rejects the tap when there is no controller or current destination yet.
        val controller = findNavController() ?: return false
        val currentDestination = controller.currentDestination ?: return false
        // Only the store tab is tracked. Tapping the tab of the current screen matches no inner
        // branch but still returns true.
        when (item.itemId) {
            R.id.action_materials -> {
                when (currentDestination.id) {
                    R.id.mainFragment -> {
                        Tracker.track(Tracker.Event.TAP_BAR)
                        controller.navigate(R.id.action_mainFragment_to_storeFragment)
                    }
                    R.id.settingsFragment -> {
                        Tracker.track(Tracker.Event.TAP_BAR)
                        controller.navigate(R.id.action_settingsFragment_to_storeFragment)
                    }
                }
            }
            R.id.action_editing -> {
                when (currentDestination.id) {
                    R.id.settingsFragment -> {
                        controller.navigate(R.id.action_settingsFragment_to_mainFragment)
                    }
                    R.id.storeFragment -> {
                        controller.navigate(R.id.action_storeFragment_to_mainFragment)
                    }
                }
            }
            R.id.action_settings -> {
                when (currentDestination.id) {
                    R.id.mainFragment -> {
                        controller.navigate(R.id.action_mainFragment_to_settingsFragment)
                    }
                    R.id.storeFragment -> {
                        controller.navigate(R.id.action_storeFragment_to_settingsFragment)
                    }
                }
            }
        }
        return true
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        attachNavListeners()
    }

    override fun onDestroyView() {
        // Detached before super so that the view, which the view!! lookup needs, still exists.
        detachNavListeners()
        super.onDestroyView()
    }
}
