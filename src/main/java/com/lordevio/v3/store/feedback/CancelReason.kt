package com.lordevio.v3.store.feedback

/** Why the user cancels the subscription, as picked in the survey's first step. */
enum class CancelReason { DIFFICULT, PREMIUM, MISSING_FEATURE, TECHNICAL_ISSUES, OTHER, UNDEFINED }

/** Whether the user would stay for a discount (the answer for the price reason). */
enum class DiscountAnswer { YES, NO, UNDEFINED }
