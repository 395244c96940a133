package com.sylavia.core.model

import kotlinx.serialization.Serializable

/**
 * Xtream VOD info of one movie; every field may be missing.
 *  - [genre] and [cast] are comma-separated lists; [tmdbId] is numeric text.
 *  - [rating] is the server's rating text.
 */
@Serializable
data class VODDetails(
    val plot: String? = null,
    val tmdbId: String? = null,
    val imdbId: String? = null,
    val genre: String? = null,
    val director: String? = null,
    val durationSeconds: Int? = null,
    val rating: String? = null,
    val cast: String? = null,
    val releaseDate: String? = null,
    val backdropURL: String? = null,
    val coverURL: String? = null,
)
