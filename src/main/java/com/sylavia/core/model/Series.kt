package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * One entry of the Xtream series list. [id] is passed to the series-info call and is also the
 * favourites / watch-later id; [name] is the title the catalog groups on.
 */
@Serializable
data class Series(
    val id: String,
    val name: String,
    val categoryId: String,
    val coverURL: String? = null,
    val addedAt: Instant? = null,
)
