/*
 * Home screen: five feature buttons run tracked, debounced actions that open the gallery, feature
 * cards lead to the subscription screen, an external promo link or a pack screen, and "see more"
 * opens the store. The current project lives on the parent MainBaseFragment and is read and
 * cleared through currentProject and attachProject. Remote config updates refresh the feature
 * list. onViewCreated installs every listener and the privacy-accept handler, and onDestroyView
 * removes that handler.
 */
package com.lordevio.v3.main

import android.animation.LayoutTransition
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import com.lordevio.core.items.Feature
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.v3.main.widget.FeatureRecyclerView
import com.lordevio.ui.store.PackActivity
import com.google.android.material.button.MaterialButton
import com.lordevio.core.extensions.withSchedulers
import com.lordevio.core.utils.Dev
import com.lordevio.ui.base.annotations.Layout as ScreenLayout
import stop.motion.app.R

@ScreenLayout(R.layout.main_fragment)
class MainFragment : MainBaseFragment(), PrivacyDialog.Callback {

    /**
     * Null until onViewCreated assigns it and again after onDestroyView.
     */
    override var onPrivacyAccept: (() -> Unit)? = null

    private fun runAction(action: Action) {
        Tracker.chooseEffect(action)
        // If router is null, the action is tracked but never launched.
        router?.debounce(ActionCallback(action, this))
    }

    private fun bindFeatureClicks() {
        view!!.findViewById<TextView>(R.id.slowFast).setOnClickListener { runAction(Action.SlowFast) }
        view!!.findViewById<TextView>(R.id.collage).setOnClickListener { runAction(Action.Collage) }
        view!!.findViewById<TextView>(R.id.reverse).setOnClickListener { runAction(Action.Reverse) }
        view!!.findViewById<TextView>(R.id.stopMotion).setOnClickListener { runAction(Action.StopMotion) }
        view!!.findViewById<TextView>(R.id.merge).setOnClickListener { runAction(Action.Merge) }
    }

    private fun openStore() {
        findNavController().navigate(R.id.action_mainFragment_to_storeFragment)
    }

    /**
     * Holds the layout's original top padding, captured on the first inset pass.
     */
    private var topPadding: Int? = null

    private fun applyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The inset goes on top of the layout's own padding, not onto an earlier inset.
        val top = topPadding ?: view.paddingTop.also { topPadding = it }
        // E.g. original padding 16 and inset 24 give 40; a later pass with inset 30 gives 46, not
        // 70.
        view.setPadding(view.paddingLeft, top + insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
        return insets
    }

    private fun onRemoteConfigUpdated(fragment: MainFragment, update: Any?) {
        Dev.e("Update from config")
        // The refresh is queued on the feature list view instead of running inside the subscriber
        // callback.
        fragment.view!!.findViewById<FeatureRecyclerView>(R.id.features).post {
            fragment.view!!.findViewById<FeatureRecyclerView>(R.id.features)
                    .refreshFeatures()
        }
    }

    private fun logError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * If the parent is not a MainBaseFragment, this does nothing.
     */
    fun attachProject(project: Project?) {
        (parentFragment as? MainBaseFragment)?.project = project
    }

    fun currentProject(): Project? {
        // Returns null when there is no MainBaseFragment parent or it holds no project.
        return (parentFragment as? MainBaseFragment)?.project
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        bindFeatureClicks()
        view!!.findViewById<FeatureRecyclerView>(R.id.features).featureListener = {
            when (it) {
                Feature.Pro -> {
                    Tracker.trackPack()
                    router?.openSubscription(Tracker.ProSource.MAIN_PRO_CARD.bundle())
                }
                Feature.Promo ->
                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://trk.mail.ru/c/u0b5l8")
                    })
                else -> if (it.pack != null) {
                    Tracker.trackPack(it.pack?.title)
                    PackActivity.launch(requireActivity(), it.pack!!)
                }
            }
        }
        view!!.findViewById<MaterialButton>(R.id.seeMore).setOnClickListener {
            Tracker.track(Tracker.Event.SEE_MORE)
            openStore()
        }
        view!!.findViewById<ViewGroup>(R.id.constraint).layoutTransition = LayoutTransition()
        // The labelled lambda lets return@running end only this handler, so pro users see nothing.
        // Others get the subscription screen at once when the session allows it, or else
        // MainPopUpCallback runs later under the same session key.
        onPrivacyAccept = running@{
            if (App.purchases().isPro()) return@running
            Log.d("PRIVACY", "onAcceptPrivacy")
            if (App.session().shouldShowSubscription("subscription_last_open_date", "subscription_session_show")) router?.openSubscription(Tracker.ProSource.MAIN_POPUP_SALE.bundle())
            else App.session().runOnSession("subscription_session_show", MainPopUpCallback(this))
        }
        ViewCompat.setOnApplyWindowInsetsListener(view!!.findViewById(R.id.insetTarget), ::applyTopInset)
        // Errors from the config stream are printed by logError.
        subscribe(App.remoteConfig().subject.withSchedulers()
                .subscribe(
                        { onRemoteConfigUpdated(this, it) },
                        { logError(it) }
                ))
    }

    override fun onDestroyView() {
        // The privacy-accept handler belongs to this view and goes with it.
        onPrivacyAccept = null
        super.onDestroyView()
    }
}
