package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The Pro period of the signed-in user.
 *  - [plan]: "monthly", "yearly", "lifetime" or "gift".
 *  - [status]: "trialing", "canceled", or anything else for a running subscription.
 *  - [source]: the billing source, e.g. "stripe".
 *  - [expiresAt]: end of the paid period; null for a plan that never expires.
 */
@Serializable
data class ProSubscription(
    val plan: String,
    val status: String? = null,
    val source: String? = null,
    val expiresAt: Instant? = null,
) {
    /** Active until [expiresAt] (a canceled subscription too); always active without an expiry. */
    fun isActive(now: Instant): Boolean = expiresAt == null || now < expiresAt
}

/** Only a user who never had a subscription may start the free trial. */
fun isTrialEligible(subscription: ProSubscription?): Boolean = subscription == null
