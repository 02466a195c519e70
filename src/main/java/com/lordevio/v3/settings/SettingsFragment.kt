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

import d8.applyWindowInsets

import f5.ScreenLayout

import g5.ProductId

import kotlinx.android.synthetic.main.settings_fragment.*

import lf.BuildFlags

import s3.SurveyType

import s4.AppLog

import stop.motion.app.R

import u3.applySchedulers
import u3.contactSupport
import u3.copyToClipboard
import u3.gone
import u3.shareFile
import u3.show
import u3.showToast
import u3.toastMessage

import ug.n_2

import w4.ExternalActions
import w4.PremiumBannerConfig

@ScreenLayout(layout = R.layout.settings_fragment)
class SettingsFragment : MainBaseFragment() {

    override fun trackingName(): String = screenName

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

    private fun bindMenuListeners() {
        share.setOnClickListener {
            handleClick {
                Tracker.trackSettingsClick(Tracker.SettingsClick.SHARE)
                // activity?.let makes the action a no-op if the fragment is no longer attached.
                activity?.let { ExternalActions.shareApp(it) }
            }
        }

        contact.setOnClickListener {
            handleClick {
                Tracker.trackSettingsClick(Tracker.SettingsClick.CONTACT_US)
                activity?.let { contactSupport(it) }
            }
        }

        privacy.setOnClickListener {
            handleClick {
                Tracker.trackSettingsClick(Tracker.SettingsClick.PRIVACY)
                activity?.let { startActivity(Intent(it, DocumentsActivity::class.java)) }
            }
        }
    }

    private fun setupPremiumBanner() {
        // When disabled, the banner keeps its layout's default state and gets no click listener.
        if (PremiumBannerConfig.isEnabled()) {
            bannerPremium?.show()
            bannerPremium?.setOnClickListener { onBannerPremiumClick() }
        }
    }

    private fun setupDebugActions() {
        if (AppLog.isEnabled()) {
            btnShareLog.show()
            btnShareLog.setOnClickListener { onShareLogClick() }
        }

        // The ad-id and token buttons exist only in debug builds. The log button depends only on
        // AppLog being enabled.
        if (BuildFlags.DEBUG) {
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
        // Tags the bundle with the SettingsBanner survey type before opening the premium screen.
        SurveyType.SettingsBanner.putTo(bundle)
        router()?.openPremium(bundle)
    }

    private fun onShareLogClick() {
        val logfile = AppLog.logFile()
        // logFile is null when no log has been written, and the user then gets a toast instead of
        // a share sheet.
        if (logfile != null) {
            shareFile(
                requireActivity(),
                logfile,
                "Share log",
                "Logs file"
            )
        } else {
            showToast("Log file is not created")
        }
    }

    private fun onCopyAdIdClick() {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup is
        // wrapped in n_2.d and passed through applySchedulers.
        n_2.d<String> {
            AdvertisingIdClient.getAdvertisingIdInfo(context)?.id
        }.applySchedulers().applySchedulers().g(
            { adId ->
                requireActivity().copyToClipboard("AdId", adId)
                requireActivity().toastMessage("AdId is copied")
            },
            { error ->
                requireActivity().toastMessage("Error copy of AdId")
                AppLog.error(error)
            })
    }

    private fun onCopyFirebaseTokenClick() {
        // The token arrives through an asynchronous Task. Success copies it to the clipboard, and
        // failure shows a toast and logs the exception.
        FirebaseInstanceId.getInstance()
            .instanceId
            .addOnSuccessListener { token ->
                requireActivity().copyToClipboard("Firebase Token", token.token)
                requireActivity().toastMessage("Token is copied")
            }
            .addOnFailureListener {
                requireActivity().toastMessage("Error copy of Firebase Token")
                AppLog.error(it)
            }
    }

    private fun setupSocialLinks() {
        instagram.setOnClickListener {
            handleClick {
                Tracker.trackSettingsClick(Tracker.SettingsClick.INSTAGRAM)
                activity?.let {
                    ExternalActions.openInstagram(it, getString(R.string.social_account_instagram))
                }
            }
        }

        // One view serves as either the VK or the Facebook link. The title, tracking event and
        // target all follow preferVk, so they always match.
        if (ExternalActions.preferVk(requireContext())) {
            vkSocial.text = getString(R.string.social_title_vk)
            vkSocial.setOnClickListener {
                handleClick {
                    Tracker.trackSettingsClick(Tracker.SettingsClick.VK)
                    activity?.let {
                        ExternalActions.openVk(it, getString(R.string.social_account_vk))
                    }
                }
            }
        } else {
            vkSocial.text = getString(R.string.social_title_facebook)
            vkSocial.setOnClickListener {
                handleClick {
                    Tracker.trackSettingsClick(Tracker.SettingsClick.FACEBOOK)
                    activity?.let {
                        ExternalActions.openFacebook(it, getString(R.string.social_account_facebook))
                    }
                }
            }
        }
    }

    private fun setupProControls() {
        val priceFormatter = App.priceFormatter()
        // Pro and Sub controls appear only for premium users who do not own the lifetime product.
        // Everyone else gets both controls gone.
        if (priceFormatter.isPremium() && !App.priceFormatter().isPurchased(ProductId.Catalog.lifetime())) {
            controlPro.show()
            controlSub.show()
            controlPro.setOnClickListener {
                handleClick {
                    Tracker.trackSettingsClick(Tracker.SettingsClick.CONTROL_PRO)
                    // Uses the same SettingsBanner survey type as the premium banner.
                    router()?.openPremium(SurveyType.SettingsBanner.toBundle())
                }
            }

            controlSub.setOnClickListener {
                handleClick {
                    Tracker.trackSettingsClick(Tracker.SettingsClick.CONTROL_SUB)
                    activity?.let { ExternalActions.openSubscriptions(it) }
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
        private const val screenName = "settings"
    }
}
