package com.lordevio.ui.refferal

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.lordevio.core.extensions.loadImage
import com.lordevio.core.extensions.toast as showToast
import com.lordevio.ui.App
import com.lordevio.ui.base.annotations.Layout as ScreenLayout
import com.lordevio.ui.common.widget.bottom.BaseBottomSheetView
import com.lordevio.ui.common.widget.bottom.LazyBottomSheetView
import com.lordevio.ui.main.MainBaseFragment
import stop.motion.app.R
import stop.motion.app.R.id as ViewIds

@ScreenLayout(layout = R.layout.fragment_referral_invite)
class ReferralFragment : MainBaseFragment() {

    /**
     * Runs on every resume while the invite flag is set, so unlockReward can be called more than
     * once. ReferralReceiver sets the flag when a share target is chosen.
     */
    override fun onResume() {
        super.onResume()
        val app = App
        if (app.referrals().isInviteSent()) {
            app.referrals().unlockReward()
            requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).inflateContent()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = requireView().findViewById<ImageView>(ViewIds.image)
        image.loadImage(2131231232)
        requireView().findViewById<AppCompatTextView>(ViewIds.inviteButton)
                .setOnClickListener { view -> onInviteClick(view) }
        // Runs when the lazy sheet inflates its content, so views inside the sheet are looked up
        // here, not earlier.
        requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).setPreparingCallback {
            requireView().findViewById<TextView>(ViewIds.popupText).setText(R.string.invitation_popup)
            val bottomSheet = requireView().findViewById<BaseBottomSheetView>(ViewIds.bottomSheet)
            val dim = requireView().findViewById<View>(ViewIds.dim)
            bottomSheet.setDimView(dim)
            val closeButton = requireView().findViewById<TextView>(ViewIds.closeButton)
            closeButton.setOnClickListener { view -> onCloseClick(view) }
        }
    }

    private fun onCloseClick(view: View) {
        // The listener is set before close so the activity finishes once the sheet has closed; it
        // is skipped if the fragment is already detached.
        requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).setCloseListener {
            if (activity != null) {
                activity!!.finish()
            }
        }
        requireView().findViewById<LazyBottomSheetView>(ViewIds.bottomSheet).close()
    }

    private fun onInviteClick(view: View) {
        var intent: Intent? = null
        // createChooser with an IntentSender needs API 22. On older versions intent stays null and
        // nothing is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The receiver is notified once the user picks a share target
            val receiverIntent = Intent(requireContext(), ReferralReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across clicks.
            val pendingIntent = PendingIntent.getBroadcast(requireContext(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app")
            sendIntent.type = "text/plain"
            // The sender fires when the user picks a target, not when sharing finishes.
            intent = Intent.createChooser(sendIntent, null, pendingIntent.intentSender)
        } else {
            val activity = requireActivity()
            activity.showToast("Not supported on Android 5.0")
            requireActivity().onBackPressed()
        }
        if (intent != null) {
            startActivity(intent)
        }
    }

    companion object {

        fun newInstance(): ReferralFragment {
            return ReferralFragment()
        }
    }
}
