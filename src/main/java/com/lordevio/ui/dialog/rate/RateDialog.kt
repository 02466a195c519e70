/*
 * Shows a rating dialog where the user drags a MotionLayout slider whose progress from 0 to 1 maps
 * to five star levels, shown live as a hint text and a gradient view. When the touch ends, a send
 * button appears. Pressing it records the star count, stops future prompts, and opens the store
 * above 0.5 progress or a mail otherwise, then closes after a delay. The later and never buttons
 * update the rate preferences and close at once. The companion's show decides whether to display
 * the dialog from rate preferences and success and fail counts.
 */
package com.lordevio.ui.dialog.rate

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout

import com.lordevio.core.extensions.openStore
import com.lordevio.core.extensions.sendMail
import com.lordevio.core.extensions.showAnimate
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.dialog.BaseDialog
import com.lordevio.ui.dialog.rate.widget.RateProgressView
import com.lordevio.ui.dialog.rate.widget.RateTouchListener

import java.util.Locale

import editor.video.motion.fast.slow.R as EditorR
import stop.motion.app.R

class RateDialog : BaseDialog(), MotionLayout.TransitionListener {

    /**
     * The five star captions stay empty until onViewCreated loads them from resources, and
     * onTransitionChange reads them.
     */
    private var textStar1: String = ""
    private var textStar2: String = ""
    private var textStar3: String = ""
    private var textStar4: String = ""
    private var textStar5: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.v2_rate_dialog_fragment, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The captions are loaded before the transition listener is attached on the next step, so
        // a drag can never show an empty caption.
        textStar1 = getString(R.string.dialog_rate_star1)
        textStar2 = getString(R.string.dialog_rate_star2)
        textStar3 = getString(R.string.dialog_rate_star3)
        textStar4 = getString(R.string.dialog_rate_star4)
        textStar5 = getString(R.string.dialog_rate_star5)

        // The dialog itself receives the slider's transition callbacks, which drive the hint text
        // and gradient.
        requireView().findViewById<MotionLayout>(EditorR.id.motionLayout).setTransitionListener(this)

        // Later calls onLate on the rate preferences, leaving the prompt eligible to show again,
        // unlike never, which calls makeNeverShow.
        requireView().findViewById<TextView>(EditorR.id.later).setOnClickListener {
            Tracker.rateLater()
            App.ratePreferences().onLate()
            dismiss()
        }
        requireView().findViewById<TextView>(EditorR.id.never).setOnClickListener {
            Tracker.rateNever()
            App.ratePreferences().makeNeverShow()
            dismiss()
        }

        // Each time the view is created, counts as one showing of the prompt in the rate
        // preferences.
        App.ratePreferences().onShowed()

        val thumbsUp = requireView().findViewById<ImageView>(EditorR.id.thumbsUp)
        // RateTouchListener wraps the slider with the thumbsUp image. When it fires
        // firedFinishTouch, the send button fades in over 150 ms and is wired to rate(), so rating
        // is only possible after at least one finished touch.
        requireView().findViewById<MotionLayout>(EditorR.id.motionLayout).setOnTouchListener(object : RateTouchListener(thumbsUp) {
            override fun firedFinishTouch() {
                requireView().findViewById<TextView>(EditorR.id.sendReview).apply {
                    showAnimate(150)
                    setOnClickListener {
                        rate()
                    }
                }
                if (requireView().findViewById<MotionLayout>(EditorR.id.motionLayout).progress > 0.5) {
                    requireView().findViewById<TextView>(EditorR.id.sendReview).apply {
                        setText(R.string.dialog_rate_send_review)
                    }
                } else {
                    requireView().findViewById<TextView>(EditorR.id.sendReview).apply {
                        setText(R.string.dialog_rate_send_review)
                    }
                }
            }
        })
    }

    /**
     * Marks the prompt never to show again before anything else, so a rating is final even if
     * opening the store or mail fails. It then maps progress to stars with the same buckets as the
     * hint. Because ranges are tested in order, a shared edge goes to the lower bucket: 0.2 gives
     * 1 star and 0.3 gives 2.
     */
    fun rate() {
        App.ratePreferences().makeNeverShow()

        // Slider progress is split into five equal star buckets
        val rate: Int = when (requireView().findViewById<MotionLayout>(EditorR.id.motionLayout).progress.toDouble()) {
            in 0.0..0.2 -> 1
            in 0.2..0.4 -> 2
            in 0.4..0.6 -> 3
            in 0.6..0.8 -> 4
            else -> 5
        }

        Tracker.rate(rate)

        // The routing uses the raw progress, not the star count. For example, 0.7 gives 4 stars
        // and opens the store, while 0.3 gives 2 stars and opens mail.
        if (requireView().findViewById<MotionLayout>(EditorR.id.motionLayout).progress > 0.5) {
            activity?.openStore()
            dismissWithDelay()
        } else {
            activity?.sendMail()
            dismissWithDelay()
        }
    }

    /**
     * Defers dismissal by 400 ms on the slider's handler. The isShowing check skips dismiss if the
     * dialog has already closed in the meantime.
     */
    private fun dismissWithDelay() {
        requireView().findViewById<MotionLayout>(EditorR.id.motionLayout)?.postDelayed({
            if (dialog?.isShowing == true) {
                dismiss()
            }
        }, 400)
    }

    /**
     * The hint is revealed as soon as a drag starts, before any caption change.
     */
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        requireView().findViewById<TextView>(EditorR.id.progressHint).apply {
            showAnimate()
        }
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        requireView().findViewById<TextView>(EditorR.id.progressHint).apply {
            // Reads progress from the slider view rather than the callback's progress argument.
            // For example, 0.65 falls in the fourth bucket and shows textStar4.
            text = when (requireView().findViewById<MotionLayout>(EditorR.id.motionLayout).progress.toDouble()) {
                in 0.0..0.2 -> textStar1
                in 0.2..0.4 -> textStar2
                in 0.4..0.6 -> textStar3
                in 0.6..0.8 -> textStar4
                else -> textStar5
            }
        }

        // Mirrors the slider progress, unchanged, into the gradient view on every change.
        requireView().findViewById<RateProgressView>(EditorR.id.progressGradient)
            .progress = requireView().findViewById<MotionLayout>(EditorR.id.motionLayout).progress
    }

    /**
     * Completion and trigger events need no handling, since only ongoing progress updates the
     * view.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {}

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}

    class ISO3166 {
        companion object {
            const val INDONESIA = "id"
            const val ITALY = "it"
            const val UKRAINE = "ua"
            const val MEXICO = "mx"
            const val ARGENTINA = "ar"
            const val COLOMBIA = "co"
            const val GERMANY = "de"
            const val RUSSIA = "ru"
            const val TURKEY = "tr"
            const val IRAN = "ir"
        }
    }

    companion object {

        private fun getCountryMCC(context: Context): String? {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return when {
                    !tm.simCountryIso.isNullOrEmpty() && tm.simCountryIso.length == 2 -> tm.simCountryIso.lowercase(Locale.US)
                    tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA -> null
                    !tm.networkCountryIso.isNullOrEmpty() && tm.networkCountryIso.length == 2 -> tm.networkCountryIso.lowercase(Locale.US)
                    else -> null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        private fun getCountryConfiguration(context: Context): String? {
            try {
                return context.resources.configuration.locale.country.lowercase(Locale.US)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        private fun isLikeCountry(context: Context): Boolean {
            val countries = listOf(
                ISO3166.INDONESIA,
                ISO3166.ITALY,
                ISO3166.UKRAINE,
                ISO3166.MEXICO,
                ISO3166.ARGENTINA,
                ISO3166.COLOMBIA,
                ISO3166.GERMANY,
                ISO3166.RUSSIA,
                ISO3166.TURKEY,
                ISO3166.IRAN
            )

            var country = getCountryMCC(context)
            if (country.isNullOrBlank()) {
                country = getCountryConfiguration(context)
            }

            return if (country.orEmpty().isNotEmpty()) {
                !countries.contains(country)
            } else {
                true
            }
        }

        /**
         * Opens the dialog only if the rate preferences allow it and the usage stats qualify.
         * Otherwise it does nothing.
         */
        fun show(activity: AppCompatActivity) {
            val ratePref = App.ratePreferences()

            val statsPref = App.preferences()
            val success = statsPref.countSuccess()
            val fail = statsPref.countFail()

            // && binds tighter than ||, so this is (success >= 2 and fail < 2) or success > 7. For
            // example, 3 successes with 1 fail qualifies, 3 with 5 fails does not, and 8 with 5
            // fails does.
            val enoughStats = success >= 2 && fail < 2 || success > 7

            // The class simple name is the fragment tag.
            if (ratePref.isShow() && enoughStats) {
                RateDialog().show(activity.supportFragmentManager, RateDialog::class.java.simpleName)
            }
        }
    }
}
