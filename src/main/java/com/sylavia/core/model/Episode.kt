package com.sylavia.core.model

import kotlinx.serialization.Serializable

/**
 * One episode of a series, from the Xtream series info. [id] is unique and is the content id of
 * progress and resume.
 */
@Serializable
data class Episode(
    val id: String,
    val seriesId: String,
    val season: Int,
    val episodeNumber: Int,
    val title: String,
    val streamURL: String,
    val thumbnailURL: String? = null,
)
