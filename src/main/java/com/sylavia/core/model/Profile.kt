package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * A viewer profile. Favourites, watch-later, progress and version choices are keyed by its [id].
 * [updatedAt] changes on every edit; sync compares it to tell changed profiles apart.
 */
@Serializable
data class Profile(
    val id: String,
    val name: String,
    val isChild: Boolean = false,
    val updatedAt: Instant,
)
