package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** The last live subscription lookup of [userId], made at [checkedAt]; [subscription] null = none. */
@Serializable
data class CachedProSubscription(
    val userId: String,
    val subscription: ProSubscription?,
    val checkedAt: Instant,
)
