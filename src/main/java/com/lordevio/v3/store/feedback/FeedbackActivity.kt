/*
 * Runs a two-step cancellation feedback screen: a rating panel first, then a reason panel whose
 * lower part is either a free-text box or a discount radio group. The activity keeps no screen
 * state of its own. Radio changes, button clicks, text edits and back presses are forwarded to
 * FeedbackViewModel, and LiveData observers write the model's state back into the views. Observers
 * re-check radio groups and rewrite the text, so each listener compares with the model's current
 * value first, which ends the round trip after one pass. Finish and premium events close the
 * screen, and the premium event opens the subscription screen first.
 */
package com.lordevio.v3.store.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.lordevio.core.extensions.toast
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.subscription.SubscriptionActivity
import com.lordevio.v3.store.ImageUtils
import stop.motion.app.R

@Suppress("DEPRECATION")
class FeedbackActivity : AppCompatActivity() {

    /**
     * Scoped by viewModels(), so the model outlives configuration changes, and after a rotation
     * the observers re-deliver its state into the new views.
     */
    private val viewModel: FeedbackViewModel by viewModels()

    companion object Launcher {

        // Plain launch with no extras; everything the screen shows comes from the view model.
        fun start(context: Context) =
            context.startActivity(
                Intent(
                    context,
                    FeedbackActivity::class.java
                )
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.enableEdgeToEdge(this)
        setContentView(R.layout.activity_feedback)
        // Runs after setContentView because it looks up views from the inflated layout.
        applyStatusBarInset()
        setUpToolbar()
        // Observers are registered before the listeners exist, but LiveData delivers only once the
        // activity is started, so initial values reach the views after the listeners are attached
        // and pass through their equality guards.
        observeViewModel()
        setUpListeners()
    }

    private fun applyStatusBarInset() {
        // Move the header image up by the status bar height so it is drawn behind it.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight: Int = resources.getDimensionPixelSize(resourceId)
        val headerImage: ImageView = findViewById(R.id.feedbackHeaderImage)
        headerImage.translationY = -statusBarHeight.toFloat()
    }

    /**
     * RadioGroup reports -1 when its selection is cleared; that, like any unknown id, maps to
     * UNDEFINED.
     */
    private fun discountAnswerFromId(id: Int) = when (id) {
        R.id.radioButtonLoveDiscount -> DiscountAnswer.YES
        R.id.radioButtonNoDiscount -> DiscountAnswer.NO
        else -> DiscountAnswer.UNDEFINED
    }

    private fun discountIdFrom(answer: DiscountAnswer) = when (answer) {
        DiscountAnswer.YES -> R.id.radioButtonLoveDiscount
        DiscountAnswer.NO -> R.id.radioButtonNoDiscount
        // check(View.NO_ID) clears the group, so an UNDEFINED answer shows no selected button.
        DiscountAnswer.UNDEFINED -> View.NO_ID
    }

    private fun reasonFromId(id: Int) = when (id) {
        R.id.radioButtonDifficult -> CancelReason.DIFFICULT
        R.id.radioButtonFeature -> CancelReason.MISSING_FEATURE
        R.id.radioButtonIssues -> CancelReason.TECHNICAL_ISSUES
        R.id.radioButtonOther -> CancelReason.OTHER
        R.id.radioButtonPrice -> CancelReason.PREMIUM
        else -> CancelReason.UNDEFINED
    }

    private fun reasonIdFrom(reason: CancelReason) = when (reason) {
        CancelReason.DIFFICULT -> R.id.radioButtonDifficult
        CancelReason.PREMIUM -> R.id.radioButtonPrice
        CancelReason.MISSING_FEATURE -> R.id.radioButtonFeature
        CancelReason.TECHNICAL_ISSUES -> R.id.radioButtonIssues
        CancelReason.OTHER -> R.id.radioButtonOther
        else -> View.NO_ID
    }

    private fun showTextInput() {
        ImageUtils.hide(findViewById(R.id.feedbackDiscountRadioGroup))
        ImageUtils.show(findViewById(R.id.feedbackStepTwoEditText))
    }

    private fun setUpListeners() {
        findViewById<RadioGroup>(R.id.feedbackReasonRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            val selected = reasonFromId(checkedId)
            // Without this guard, the cancelReason observer's check() would fire this listener
            // again with the same id and re-send the same reason.
            if (selected != viewModel.cancelReason.value) {
                viewModel.selectCancelReason(selected)
            }
        }
        findViewById<RadioGroup>(R.id.feedbackDiscountRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            val selected = discountAnswerFromId(checkedId)
            if (selected != viewModel.discountAnswer.value) {
                viewModel.selectDiscountAnswer(selected)
            }
        }
        findViewById<AppCompatTextView>(R.id.feedbackStepOneButton).setOnClickListener {
            viewModel.onPrimaryClicked()
        }
        findViewById<AppCompatTextView>(R.id.feedbackStepTwoButton).setOnClickListener {
            viewModel.onSecondaryClicked()
        }
        // Only onTextChanged does work; the other two callbacks are required by TextWatcher.
        findViewById<EditText>(R.id.feedbackStepTwoEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke sends the whole current text. The feedbackText observer then sees
                // equal text and leaves the field alone, so typing does not reset the cursor.
                viewModel.setFeedbackText(s.toString())
            }

        })
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = null
        }
        ToolbarUtils.applyInset(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Back navigation is decided by the view model rather than by finishing here.
            viewModel.onBackClicked()
        }
    }

    private fun observeViewModel() {
        // The step-two layout is set up only when ratingStep emits false, using the reason held at
        // that moment; a later reason change does not re-run this block. With an UNDEFINED or null
        // reason the panel is shown but its title and button text are left as they were.
        viewModel.ratingStep.observe(this) { onRatingStep ->
            if (onRatingStep) {
                showRatingStep()
            } else {
                showReasonStep()
                when (viewModel.cancelReason.value) {
                    CancelReason.DIFFICULT -> {
                        // Example: choosing DIFFICULT hides the discount group, shows the text box
                        // and labels the button for a personal consultation; only PREMIUM shows
                        // the discount group instead.
                        showTextInput()
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoTitle).setText(R.string.feedback_what_unclear)
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoButton).setText(R.string.feedback_get_personal_consultation)
                    }
                    CancelReason.PREMIUM -> {
                        showDiscountStep()
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoTitle).setText(R.string.feedback_discount_offer)
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoButton).setText(R.string.feedback_submit)
                    }
                    CancelReason.MISSING_FEATURE -> {
                        showTextInput()
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoTitle).setText(R.string.feedback_missing_features)
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoButton).setText(R.string.feedback_submit)
                    }
                    CancelReason.TECHNICAL_ISSUES -> {
                        showTextInput()
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoTitle).setText(R.string.feedback_issues)
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoButton).setText(R.string.feedback_lets_talk)
                    }
                    CancelReason.OTHER -> {
                        showTextInput()
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoTitle).setText(R.string.feedback_specify_reason)
                        findViewById<AppCompatTextView>(R.id.feedbackStepTwoButton).setText(R.string.feedback_submit)
                    }
                    else -> {
                    }
                }
            }
        }
        viewModel.cancelReason.observe(this) { selected ->
            findViewById<RadioGroup>(R.id.feedbackReasonRadioGroup)
                .check(reasonIdFrom(selected))
        }
        viewModel.discountAnswer.observe(this) { selected ->
            findViewById<RadioGroup>(R.id.feedbackDiscountRadioGroup)
                .check(discountIdFrom(selected))
        }
        viewModel.feedbackText.observe(this) { text ->
            if (findViewById<EditText>(R.id.feedbackStepTwoEditText).text.toString() != text) {
                findViewById<EditText>(R.id.feedbackStepTwoEditText).setText(text)
                // After a programmatic setText the cursor goes to the end of the new text.
                findViewById<EditText>(R.id.feedbackStepTwoEditText).setSelection(text.length)
            }
        }
        viewModel.validationError.observe(this) {
            // Shows the same prompt whatever value the event carries.
            toast(R.string.feedback_specify_reason)
        }
        viewModel.finishEvent.observe(this) {
            finish()
        }
        viewModel.errorMessage.observe(this) { message ->
            toast(message)
        }
        viewModel.premiumEvent.observe(this) {
            openSubscription()
        }
    }

    private fun openSubscription() {
        // Passes the settings tracker source under "tracker_data", then finishes so back from the
        // subscription screen skips this form.
        startActivity(Intent(this, SubscriptionActivity::class.java).putExtra("tracker_data", Tracker.ProSource.SETTINGS.bundle()))
        finish()
    }

    /**
     * Step one and step two are toggled as a pair, so only one panel is passed to show at a time.
     */
    private fun showRatingStep() {
        ImageUtils.show(findViewById(R.id.feedbackStepOne))
        ImageUtils.hide(findViewById(R.id.feedbackStepTwo))
    }

    private fun showDiscountStep() {
        // The mirror of showTextInput: discount choices in, text box out.
        ImageUtils.show(findViewById(R.id.feedbackDiscountRadioGroup))
        ImageUtils.hide(findViewById(R.id.feedbackStepTwoEditText))
    }

    private fun showReasonStep() {
        ImageUtils.hide(findViewById(R.id.feedbackStepOne))
        ImageUtils.show(findViewById(R.id.feedbackStepTwo))
    }

}
