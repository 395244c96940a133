package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * A per-profile continue-watching / resume entry.
 *  - [id]: the content id (VOD channel id or episode id).
 *  - [seriesId]: null for a movie.
 *  - [durationSeconds]: 0 when unknown.
 */
@Serializable
data class WatchProgress(
    val id: String,
    val title: String,
    val streamURL: String,
    val posterURL: String? = null,
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val season: Int? = null,
    val episodeNumber: Int? = null,
    val positionSeconds: Double,
    val durationSeconds: Double,
    val updatedAt: Instant,
) {
    /**
     * Started and not yet finished: a position past zero and, when the duration is known, below
     * [FINISHED_FRACTION] of it.
     */
    val isInProgress: Boolean
        get() = positionSeconds > 0 &&
            (durationSeconds <= 0 || positionSeconds < durationSeconds * FINISHED_FRACTION)

    companion object {
        /** Share of the duration from which an item counts as watched. */
        const val FINISHED_FRACTION = 0.95
    }
}
