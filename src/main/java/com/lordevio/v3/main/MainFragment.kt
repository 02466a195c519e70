package com.lordevio.v3.main

import a6.ViewTransitions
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
import com.lordevio.v3.store.PackActivity
import com.google.android.material.button.MaterialButton
import e5.TrackerSession
import f5.ScreenLayout
import lf.ViewIds
import s3.SurveyType
import stop.motion.app.R
import u3.withSchedulers
import w4.Dev

@ScreenLayout(R.layout.main_fragment)
class MainFragment : MainBaseFragment(), PrivacyDialog.Callback {
    companion object

    override var onPrivacyAccept: (() -> Unit)? = null

    private fun runAction(action: Action) {
        TrackerSession.trackAction(action)
        // The action runs only once the router is ready. If router() is null, the action is
        // tracked but never launched.
        router()?.whenReady(ActionCallback(action, this))
    }

    private fun bindFeatureClicks() {
        view!!.findViewById<TextView>(ViewIds.slowFast).setOnClickListener { runAction(Action.SlowFast) }
        view!!.findViewById<TextView>(ViewIds.collage).setOnClickListener { runAction(Action.Collage) }
        view!!.findViewById<TextView>(ViewIds.reverse).setOnClickListener { runAction(Action.Reverse) }
        view!!.findViewById<TextView>(ViewIds.stopMotion).setOnClickListener { runAction(Action.StopMotion) }
        view!!.findViewById<TextView>(ViewIds.merge).setOnClickListener { runAction(Action.Merge) }
    }

    private fun openStore() {
        findNavController().navigate(R.id.action_mainFragment_to_storeFragment)
    }

    private fun applyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view.setPadding(view.paddingLeft, view.paddingTop + insets.h(), view.paddingRight, view.paddingBottom)
        return insets
    }

    private fun onRemoteConfigUpdated(fragment: MainFragment, o: Any?) {
        Dev.e("Update from config")
        // Posted so the list update runs on the view's UI-thread queue, whatever thread the
        // subscriber ran on.
        fragment.view!!.findViewById<FeatureRecyclerView>(ViewIds.features).post {
            fragment.view!!.findViewById<FeatureRecyclerView>(ViewIds.features)
                    .updateList()
        }
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * Project state lives in the parent MainBaseFragment. Without such a parent, the attach is
     * dropped.
     */
    override fun attachProject(project: Project?) {
        (parentFragment as? MainBaseFragment)?.attachProject(project)
    }

    override fun currentProject(): Project? {
        // Without a MainBaseFragment parent, there is never a current project.
        return (parentFragment as? MainBaseFragment)?.currentProject()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        bindFeatureClicks()
        view!!.findViewById<FeatureRecyclerView>(ViewIds.features).setFeatureListener {
            when (it) {
                Feature.Pro -> {
                    Tracker.trackPack()
                    router()?.openSubscription(SurveyType.MainCard.source)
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
        view!!.findViewById<MaterialButton>(ViewIds.seeMore).setOnClickListener {
            Tracker.track(Tracker.Event.SEE_MORE)
            openStore()
        }
        ViewTransitions.attachTo(view!!.findViewById<ViewGroup>(ViewIds.constraint))
        // Premium users get no popup. Otherwise the sale popup opens when the session check allows
        // it, and in other cases the regular popup is deferred through runOnSession.
        onPrivacyAccept = running@{
            if (App.purchases().isPremium()) return@running
            Log.d("PRIVACY", "onAcceptPrivacy")
            if (App.session().shouldShowSubscription("subscription_last_open_date", "subscription_session_show")) router()?.openSubscriptionPopUp(SurveyType.MainPopUpSale.source, true)
            else App.session().runOnSession("subscription_session_show", MainPopUpCallback(this))
        }
        router()?.register(this)
        // Adds the top inset to the existing padding and returns the insets unconsumed, so other
        // listeners still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view!!.findViewById(ViewIds.insetTarget), ::applyTopInset)
        // Remote config emissions refresh the feature list; errors are only printed. addDisposable
        // ties the subscription to this fragment.
        addDisposable(App.remoteConfig().subject.withSchedulers()
                .subscribe(
                        { onRemoteConfigUpdated(this, it) },
                        { logError(it) }
                ))
    }

    override fun onDestroyView() {
        // The privacy-accept handler also runs whenever the view is destroyed.
        onPrivacyAccept?.let { it() }
        super.onDestroyView()
    }
}
