package com.lordevio.v3.store.feedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lordevio.ui.base.analytics.Tracker

/**
 * The cancellation survey: step one picks a reason, step two asks for a text, or for the price
 * reason whether a discount would keep the user. The answer goes to analytics as the event
 * "feedback_<reason>[_<discount answer>]"; a user who wants the discount is sent to the
 * subscription screen instead.
 */
class FeedbackViewModel : ViewModel() {

    val ratingStep = MutableLiveData(true)
    val cancelReason = MutableLiveData(CancelReason.UNDEFINED)
    val discountAnswer = MutableLiveData(DiscountAnswer.UNDEFINED)
    val feedbackText = MutableLiveData("")
    val validationError = MutableLiveData<Unit>()
    val finishEvent = MutableLiveData<Unit>()
    /** A message for the user when the answer could not be sent (sending to analytics cannot fail). */
    val errorMessage = MutableLiveData<String>()
    val premiumEvent = MutableLiveData<Unit>()

    fun selectCancelReason(reason: CancelReason) {
        cancelReason.value = reason
    }

    fun selectDiscountAnswer(answer: DiscountAnswer) {
        discountAnswer.value = answer
    }

    fun setFeedbackText(text: String) {
        feedbackText.value = text
    }

    /** Step one's button: on to step two once a reason is picked. */
    fun onPrimaryClicked() {
        if (cancelReason.value == CancelReason.UNDEFINED) validationError.value = Unit
        else ratingStep.value = false
    }

    /** Step two's button: sends the answer. */
    fun onSecondaryClicked() {
        val reason = cancelReason.value ?: CancelReason.UNDEFINED
        if (reason == CancelReason.PREMIUM) {
            when (discountAnswer.value) {
                DiscountAnswer.YES -> premiumEvent.value = Unit
                DiscountAnswer.NO -> send(reason, "_no_discount")
                else -> validationError.value = Unit
            }
        } else if (feedbackText.value.isNullOrBlank()) {
            validationError.value = Unit
        } else {
            send(reason, "")
        }
    }

    /** Back leaves step two for step one, and step one for the screen before. */
    fun onBackClicked() {
        if (ratingStep.value == false) ratingStep.value = true
        else finishEvent.value = Unit
    }

    private fun send(reason: CancelReason, answer: String) {
        Tracker.track("feedback_" + reason.name.lowercase() + answer)
        finishEvent.value = Unit
    }
}
