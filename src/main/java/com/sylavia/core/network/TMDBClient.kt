package com.sylavia.core.network

import com.sylavia.core.catalog.TMDBListItem
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Client of the TMDB v3 API, answering in [language] (e.g. "en-US").
 *  - Settings (system properties, read when the client is built): `zolt.tmdb.url` (API base,
 *    default `https://api.themoviedb.org/3`), `zolt.tmdb.imageUrl` (image base, default
 *    `https://image.tmdb.org/t/p/`) and `zolt.tmdb.key` (API key, empty by default).
 *  - Image paths come back as absolute URLs under the image base.
 *  - Details of an unknown id are null; any other failure throws.
 */
class TMDBClient(private val httpClient: HttpClient, private val language: String) {

    private val baseURL = System.getProperty("zolt.tmdb.url", "https://api.themoviedb.org/3").trimEnd('/')
    private val imageBaseURL = System.getProperty("zolt.tmdb.imageUrl", "https://image.tmdb.org/t/p/").trimEnd('/')
    private val apiKey = System.getProperty("zolt.tmdb.key", "")

    /** This week's trending movies, most trending first. */
    suspend fun trendingMovies(): List<TMDBListItem> = titles("trending/movie/week", "title")

    suspend fun topRatedMovies(): List<TMDBListItem> = titles("movie/top_rated", "title")

    /** This week's trending TV shows; a show's title is its `name`. */
    suspend fun trendingSeries(): List<TMDBListItem> = titles("trending/tv/week", "name")

    suspend fun topRatedSeries(): List<TMDBListItem> = titles("tv/top_rated", "name")

    /** A movie with its credits, videos and recommendations in one request. */
    suspend fun fetchMovieDetails(id: Int): TMDBMovieDetails? {
        val o = request("movie/$id", "append_to_response" to "credits,videos,recommendations") ?: return null
        return TMDBMovieDetails(
            title = o.text("title"),
            backdropURL = image("w1280", o.text("backdrop_path")),
            overview = o.text("overview"),
            director = o.obj("credits")?.objects("crew").orEmpty().filter { it.text("job") == "Director" }
                .mapNotNull { it.text("name") }.distinct().joinToString(", ").ifEmpty { null },
            genres = genres(o),
            cast = cast(o),
            releaseDate = o.text("release_date"),
            runtimeMinutes = o.int("runtime"),
            voteAverage = o.double("vote_average"),
            videos = videos(o),
            recommendations = recommendations(o),
        )
    }

    /** The movie TMDB finds for an IMDb id (`tt…`), or null. */
    suspend fun fetchMovieDetailsByImdbId(imdbId: String): TMDBMovieDetails? {
        val found = request("find/$imdbId", "external_source" to "imdb_id") ?: return null
        val id = found.objects("movie_results").firstOrNull()?.int("id") ?: return null
        return fetchMovieDetails(id)
    }

    /** A TV show with its credits, videos and recommendations in one request. */
    suspend fun fetchTVDetails(id: Int): TMDBTVDetails? {
        val o = request("tv/$id", "append_to_response" to "credits,videos,recommendations") ?: return null
        return TMDBTVDetails(
            title = o.text("name"),
            backdropURL = image("w1280", o.text("backdrop_path")),
            overview = o.text("overview"),
            creator = o.objects("created_by").mapNotNull { it.text("name") }.joinToString(", ").ifEmpty { null },
            genres = genres(o),
            cast = cast(o),
            firstAirDate = o.text("first_air_date"),
            voteAverage = o.double("vote_average"),
            videos = videos(o),
            recommendations = recommendations(o),
        )
    }

    /** The details of TMDB's best match for a TV title, or null when nothing matches. */
    suspend fun searchTVDetails(title: String): TMDBTVDetails? {
        val results = request("search/tv", "query" to title) ?: return null
        val id = results.objects("results").firstOrNull()?.int("id") ?: return null
        return fetchTVDetails(id)
    }

    private suspend fun titles(path: String, titleKey: String): List<TMDBListItem> =
        request(path)?.objects("results").orEmpty().mapNotNull { o -> o.text(titleKey)?.let(::TMDBListItem) }

    private fun genres(o: JsonObject): List<String> = o.objects("genres").mapNotNull { it.text("name") }

    private fun cast(o: JsonObject): List<TMDBCastMember> =
        o.obj("credits")?.objects("cast").orEmpty().sortedBy { it.int("order") ?: Int.MAX_VALUE }.mapNotNull { c ->
            val name = c.text("name") ?: return@mapNotNull null
            TMDBCastMember(name, c.text("character"), image("w185", c.text("profile_path")), c.text("credit_id") ?: name)
        }

    /** Only YouTube videos: the app opens and previews them on YouTube by key. */
    private fun videos(o: JsonObject): List<TMDBVideo> =
        o.obj("videos")?.objects("results").orEmpty().filter { it.text("site") == "YouTube" }
            .mapNotNull { v -> TMDBVideo(key = v.text("key") ?: return@mapNotNull null, name = v.text("name").orEmpty()) }
            .distinctBy { it.key }

    private fun recommendations(o: JsonObject): List<TMDBRecommendedMovie> =
        o.obj("recommendations")?.objects("results").orEmpty().mapNotNull { r ->
            TMDBRecommendedMovie(
                id = r.int("id") ?: return@mapNotNull null,
                title = r.text("title") ?: r.text("name") ?: return@mapNotNull null,
                posterURL = image("w342", r.text("poster_path")),
                meta = (r.text("release_date") ?: r.text("first_air_date"))?.take(4).orEmpty(),
            )
        }.distinctBy { it.id }

    private fun image(size: String, path: String?): String? = path?.let { "$imageBaseURL/$size/${it.trimStart('/')}" }

    /** GET [path] under the API base; null on 404 (unknown id), an exception on any other failure. */
    private suspend fun request(path: String, vararg params: Pair<String, String>): JsonObject? {
        val response = httpClient.get("$baseURL/$path") {
            parameter("api_key", apiKey)
            parameter("language", language)
            params.forEach { (name, value) -> parameter(name, value) }
        }
        if (response.status == HttpStatusCode.NotFound) return null
        check(response.status.isSuccess()) { "TMDB $path: ${response.status}" }
        return networkJson.parseToJsonElement(response.bodyAsText()).jsonObject
    }
}
