package com.lordevio.ui.base.data.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** The invite-a-friend state: whether an invite was sent and the reward for it taken. */
@Singleton
class ReferralPreferences @Inject constructor(preferences: SharedPreferences) : BasePreferences(preferences) {
    override val prefix: String = "referral_"

    companion object {
        private const val INVITE_SENT = "invite_sent"
        private const val REWARD_UNLOCKED = "reward_unlocked"
    }

    fun isInviteSent(): Boolean = getBoolean(INVITE_SENT)

    fun markInviteSent() = setBoolean(INVITE_SENT, true)

    fun unlockReward() = setBoolean(REWARD_UNLOCKED, true)
}
