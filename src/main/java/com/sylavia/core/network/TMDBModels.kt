package com.sylavia.core.network

/**
 * A movie's TMDB details, credits, videos and recommendations, in the client's language.
 * Image URLs are absolute. [runtimeMinutes] and [voteAverage] (0–10) count as missing at 0.
 */
data class TMDBMovieDetails(
    val title: String?,
    val backdropURL: String?,
    val overview: String?,
    /** The directors' names, joined with ", ". */
    val director: String?,
    val genres: List<String>,
    val cast: List<TMDBCastMember>,
    /** "YYYY-MM-DD". */
    val releaseDate: String?,
    val runtimeMinutes: Int?,
    val voteAverage: Double?,
    val videos: List<TMDBVideo>,
    val recommendations: List<TMDBRecommendedMovie>,
)

/** A TV show's TMDB details; the same as [TMDBMovieDetails] with [creator] and [firstAirDate]. */
data class TMDBTVDetails(
    val title: String?,
    val backdropURL: String?,
    val overview: String?,
    /** The `created_by` names, joined with ", ". */
    val creator: String?,
    val genres: List<String>,
    val cast: List<TMDBCastMember>,
    val firstAirDate: String?,
    val voteAverage: Double?,
    val videos: List<TMDBVideo>,
    val recommendations: List<TMDBRecommendedMovie>,
)

/**
 * One cast member. The Xtream fallback builds it from a name only.
 *  - [profileURL]: absolute photo URL, or null.
 *  - [id]: the lazy-list key; TMDB's credit id, or the name when there is none.
 */
data class TMDBCastMember(
    val name: String,
    val character: String?,
    val profileURL: String?,
    val id: String = name,
)

/**
 * A YouTube video of a title (trailer, teaser…); [key] is the YouTube id.
 *  - [thumbnailURL]: the video's YouTube still, under the system property `zolt.youtube.imageUrl`
 *    (default `https://img.youtube.com/vi/`).
 */
data class TMDBVideo(val key: String, val name: String) {
    val thumbnailURL: String
        get() = "${System.getProperty("zolt.youtube.imageUrl", "https://img.youtube.com/vi/")}$key/hqdefault.jpg"
}

/**
 * One recommended movie or TV show.
 *  - [posterURL]: absolute poster URL, or null.
 *  - [meta]: the subtitle line, the release (or first-air) year; empty when unknown.
 */
data class TMDBRecommendedMovie(
    val id: Int,
    val title: String,
    val posterURL: String?,
    val meta: String,
)
