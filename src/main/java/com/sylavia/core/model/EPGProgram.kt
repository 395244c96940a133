package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** One short-EPG programme of a live channel; it is current while start <= now < end. */
@Serializable
data class EPGProgram(
    val start: Instant,
    val end: Instant,
    val title: String? = null,
) {
    /** Share of the programme already aired at [now]; not clamped. 0 for an empty time span. */
    fun elapsedFraction(now: Instant): Double {
        val total = (end - start).inWholeMilliseconds
        if (total <= 0) return 0.0
        return (now - start).inWholeMilliseconds.toDouble() / total
    }
}
