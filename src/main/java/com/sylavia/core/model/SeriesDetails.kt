package com.sylavia.core.model

import kotlinx.serialization.Serializable

/** Header of the Xtream series info; the same fields as [VODDetails] without imdbId and duration. */
@Serializable
data class SeriesDetails(
    val plot: String? = null,
    val tmdbId: String? = null,
    val genre: String? = null,
    val director: String? = null,
    val rating: String? = null,
    val cast: String? = null,
    val backdropURL: String? = null,
    val coverURL: String? = null,
    val releaseDate: String? = null,
)
