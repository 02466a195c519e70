/*
 * Builds the home screen: one button per editing action that opens the gallery with that action,
 * plus a stacked card list of store packs. Packs come from the store repository's prediction
 * stream. On error, the order type is reset to "default" and the offline packs are shown instead.
 * A pro card goes first for users without pro, and the app bar's snap behavior switches whether
 * the card stack may fling.
 */
package com.lordevio.ui.main

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.lordevio.core.data.entities.PackModel
import com.lordevio.core.extensions.withSchedulers
import com.lordevio.core.utils.Flavor
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotations.HasMenu
import com.lordevio.ui.base.annotations.Layout
import com.lordevio.ui.base.annotations.StatusBar
import com.lordevio.ui.main.widget.SnapBehavior
import com.lordevio.ui.main.widget.stack.StackLayoutManager
import com.lordevio.ui.router.Action
import com.lordevio.ui.settings.SettingsActivity
import com.lordevio.ui.store.adapter.CardsAdapter
import kotlinx.android.synthetic.main.v2_fragment_main.*
import stop.motion.app.R

@Layout(R.layout.v2_fragment_main)
@HasMenu(R.menu.menu_main)
@StatusBar(color = R.color.theme_background)
class MainFragment : MainBaseFragment() {

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        initButtons()
        initCards()
        showPrivacy()
        if (Flavor.isLordevio()) {
            showReview()
        }
    }

    private fun initButtons() {
        slow.setOnClickListener { chooseEffect(Action.Slow) }
        fast.setOnClickListener { chooseEffect(Action.Fast) }
        reverse.setOnClickListener { chooseEffect(Action.Reverse) }
        merge.setOnClickListener { chooseEffect(Action.Merge) }
        // The stop-motion button is hidden when a project was passed in, though its click listener
        // is still set.
        if (project != null) stop.visibility = View.GONE
        stop.setOnClickListener { chooseEffect(Action.StopMotion) }
        slowFast.setOnClickListener { chooseEffect(Action.SlowFast) }
        collageLayout.setOnClickListener { chooseEffect(Action.Collage) }
    }

    private fun chooseEffect(action: Action) {
        Tracker.chooseEffect(action)
        // Both calls are skipped when router is null, and the current project, possibly null, is
        // passed along with the action.
        router?.debounce { router?.showGallery(action, project) }
    }

    private fun showPrivacy() {
        (activity as? BaseActivity)?.showPrivacy()
    }

    private fun initCards() {
        val disposable = App.storeRepository().predictPacks()
                .withSchedulers()
                .subscribe({
                    initPacksAndAddPro(it)
                }, {
                    it.printStackTrace()
                    App.predictRepository().predictPreferences.setOrderType("default")
                    initPacksAndAddPro(App.storeRepository().packsOffline())
                })
        subscribe(disposable)
    }

    private fun initPacksAndAddPro(packs: List<PackModel>) {
        val list = packs.toMutableList()
        if (!App.purchases().isPro())
            // For example, three packs for a non-pro user become four cards with the pro card at
            // index 0, so every pack's position shifts by one.
            list.add(0, PackModel.proObject)
        initPacks(list.toList())

        val behavior = ((appbar.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? SnapBehavior)
        behavior?.setScrollListener {
            (store.layoutManager as? StackLayoutManager)?.setCanFling(it)
        }
    }

    private fun initPacks(packs: List<PackModel>) {
        // context!! throws if the fragment is detached when the packs arrive.
        val adapter = CardsAdapter(context!!, packs)
        adapter.callbackItem = { pack -> router?.showPack(pack) }
        store.adapter = adapter
        (store.layoutManager as? StackLayoutManager)?.setPositionListener { position -> Tracker.viewCard(packs[position].id) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings)
            // Whatever super returns is returned, even after opening settings.
            SettingsActivity.open(activity as BaseActivity)
        return super.onOptionsItemSelected(item)
    }
}
