package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * One live or VOD stream: an Xtream live/VOD entry or an M3U entry. A VOD channel's [id] is the
 * content id of favourites, watch-later, progress and resume.
 *  - [addedAt]: when the server added it; null when unknown (drives "recently added").
 */
@Serializable
data class Channel(
    val id: String,
    val name: String,
    val categoryId: String,
    val streamURL: String,
    val logoURL: String? = null,
    val addedAt: Instant? = null,
)
