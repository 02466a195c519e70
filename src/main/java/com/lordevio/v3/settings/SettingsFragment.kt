/*
 * Builds the settings screen: onViewCreated wires each section once the layout view exists, since
 * every step reaches views through synthetic properties. Most taps run inside debounceAction, log
 * a Tracker event first, then act through activity?.let, so nothing happens if the fragment is no
 * longer attached. Purchase state from App.purchases() decides whether the premium banner or the
 * pro controls appear. The developer actions are turned on only under Dev logging or a debug
 * build.
 */
package com.lordevio.v3.settings

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.policy.DocumentsActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.iid.FirebaseInstanceId

import com.lordevio.core.extensions.applyWindowInsets

import com.lordevio.ui.base.annotations.Layout as ScreenLayout

import com.lordevio.ui.base.billing.InApps

import kotlinx.android.synthetic.main.settings_fragment.*

import stop.motion.app.BuildConfig

import com.lordevio.core.utils.Flavor

import com.lordevio.core.utils.Dev

import stop.motion.app.R

import com.lordevio.core.extensions.copyToClipboard
import com.lordevio.core.extensions.gone
import com.lordevio.core.extensions.sendMail
import com.lordevio.core.extensions.shareFile
import com.lordevio.core.extensions.show
import com.lordevio.core.extensions.toast
import com.lordevio.core.extensions.withSchedulers

import io.reactivex.Single

import com.lordevio.core.utils.Share

@ScreenLayout(layout = R.layout.settings_fragment)
class SettingsFragment : MainBaseFragment() {

    override val nameScreen: String
        get() = screenName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContentView()
        setupPremiumBanner()
        setupProControls()
        setupSocialLinks()
        placeholder()
        bindMenuListeners()
        setupDebugActions()
    }

    /**
     * Share, contact and privacy follow one pattern: debounce, track the tap, then hand off to the
     * activity; privacy opens DocumentsActivity through an explicit intent.
     */
    private fun bindMenuListeners() {
        share.setOnClickListener {
            debounceAction {
                Tracker.settingsTap(Tracker.Settings.SHARE)
                activity?.let { with(Share) { it.openShareApp() } }
            }
        }

        contact.setOnClickListener {
            debounceAction {
                Tracker.settingsTap(Tracker.Settings.CONTACT_US)
                activity?.let { it.sendMail() }
            }
        }

        privacy.setOnClickListener {
            debounceAction {
                Tracker.settingsTap(Tracker.Settings.PRIVACY)
                activity?.let { startActivity(Intent(it, DocumentsActivity::class.java)) }
            }
        }
    }

    private fun setupPremiumBanner() {
        // The banner keeps its layout-default state unless the user lacks pro and the build is the
        // Lordevio flavor; only then is it shown and made clickable.
        if (!App.purchases().isPro() && Flavor.isLordevio()) {
            bannerPremium?.show()
            bannerPremium?.setOnClickListener { onBannerPremiumClick() }
        }
    }

    private fun setupDebugActions() {
        if (Dev.isEnabled()) {
            btnShareLog.show()
            btnShareLog.setOnClickListener { onShareLogClick() }
        }

        // The ad-id and token buttons exist only in debug builds. The log button depends only on
        // Dev logging being enabled.
        if (BuildConfig.DEBUG) {
            btnDebugAdId.show()
            btnDebugAdId.setOnClickListener { onCopyAdIdClick() }

            btnDebugFbToken.show()
            btnDebugFbToken.setOnClickListener { onCopyFirebaseTokenClick() }
        }
    }

    private fun setupContentView() {
        content.applyWindowInsets()
    }

    private fun onBannerPremiumClick() {
        val bundle = Bundle()
        // The SETTINGS source is written into the bundle so the subscription screen is told where
        // it was opened from; with a null router the call is dropped.
        Tracker.ProSource.SETTINGS.set(bundle)
        router?.openSubscription(bundle)
    }

    private fun onShareLogClick() {
        val logfile = Dev.logFile()
        // A null log file falls back to a toast instead of a share sheet.
        if (logfile != null) {
            shareFile(
                requireActivity(),
                logfile,
                "Share log",
                "Logs file"
            )
        } else {
            toast("Log file is not created")
        }
    }

    private fun onCopyAdIdClick() {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup is
        // wrapped in Single.fromCallable and passed through withSchedulers.
        Single.fromCallable<String> {
            // Under RxJava 2 a null value from fromCallable is delivered as an error, so a missing
            // ad id lands in the error branch and shows the failure toast.
            AdvertisingIdClient.getAdvertisingIdInfo(requireContext())?.id
        }.withSchedulers().withSchedulers().subscribe(
            { adId ->
                requireActivity().copyToClipboard("AdId", adId)
                requireActivity().toast("AdId is copied")
            },
            { error ->
                requireActivity().toast("Error copy of AdId")
                Dev.error(error)
            })
    }

    private fun onCopyFirebaseTokenClick() {
        // The instance id arrives through an asynchronous Task; on success the token is copied to
        // the clipboard, and on failure it is both toasted and passed to Dev.error.
        FirebaseInstanceId.getInstance()
            .instanceId
            .addOnSuccessListener { token ->
                requireActivity().copyToClipboard("Firebase Token", token.token)
                requireActivity().toast("Token is copied")
            }
            .addOnFailureListener {
                requireActivity().toast("Error copy of Firebase Token")
                Dev.error(it)
            }
    }

    private fun setupSocialLinks() {
        instagram.setOnClickListener {
            debounceAction {
                Tracker.settingsTap(Tracker.Settings.INSTAGRAM)
                activity?.let {
                    with(Share) { it.openInstagram(getString(R.string.social_account_instagram)) }
                }
            }
        }

        // One view, vkSocial, serves two networks: when Share.canShowVK is true it gets the VK
        // label, tracking event and account, otherwise the same view gets the Facebook ones.
        if (Share.canShowVK(requireContext())) {
            vkSocial.text = getString(R.string.social_title_vk)
            vkSocial.setOnClickListener {
                debounceAction {
                    Tracker.settingsTap(Tracker.Settings.VK)
                    activity?.let {
                        with(Share) { it.openVk(getString(R.string.social_account_vk)) }
                    }
                }
            }
        } else {
            vkSocial.text = getString(R.string.social_title_facebook)
            vkSocial.setOnClickListener {
                debounceAction {
                    Tracker.settingsTap(Tracker.Settings.FACEBOOK)
                    activity?.let {
                        with(Share) { it.openFacebook(getString(R.string.social_account_facebook)) }
                    }
                }
            }
        }
    }

    private fun setupProControls() {
        val priceFormatter = App.purchases()
        // priceFormatter is the same purchases object queried again; the controls appear only when
        // the user is pro overall but does not own InApps.PRO, and otherwise are set gone so they
        // take no space.
        if (priceFormatter.isPro() && !App.purchases().isPro(InApps.PRO)) {
            controlPro.show()
            controlSub.show()
            controlPro.setOnClickListener {
                debounceAction {
                    Tracker.settingsTap(Tracker.Settings.CONTROL_PRO)
                    // Unlike the banner, this gets its source bundle from
                    // Tracker.ProSource.SETTINGS.bundle() instead of filling a new Bundle.
                    router?.openSubscription(Tracker.ProSource.SETTINGS.bundle())
                }
            }

            controlSub.setOnClickListener {
                debounceAction {
                    Tracker.settingsTap(Tracker.Settings.CONTROL_SUB)
                    activity?.let { with(Share) { it.openSubControl() } }
                }
            }
        } else {
            controlPro.gone()
            controlSub.gone()
        }
    }

    private fun placeholder() {
    }

    companion object {
        /**
         * Returned by nameScreen as this screen's identifier.
         */
        private const val screenName = "settings"
    }
}
