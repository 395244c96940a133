package com.sylavia.presentation

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours

/**
 * How long a cached Pro subscription may stand in for the server's answer after it was checked;
 * an older cached entry is ignored.
 */
val SUBSCRIPTION_CACHE_VALIDITY: Duration = 24.hours
