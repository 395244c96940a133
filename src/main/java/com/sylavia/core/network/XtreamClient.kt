package com.sylavia.core.network

import com.sylavia.core.model.Account
import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.EPGProgram
import com.sylavia.core.model.Episode
import com.sylavia.core.model.Series
import com.sylavia.core.model.SeriesDetails
import com.sylavia.core.model.VODDetails
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import java.io.IOException
import kotlin.io.encoding.Base64
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Why an Xtream request failed; each case has its own login and source-test message. */
enum class XtreamError { HostUnreachable, InvalidCredentials, MalformedResponse, SubscriptionExpired }

/** A known Xtream failure, carrying its [error] kind. */
class XtreamException(val error: XtreamError, cause: Throwable? = null) :
    Exception("Xtream: $error", cause)

/**
 * Client of an Xtream-style server's player API (`player_api.php?username=&password=&action=`).
 *  - [host] may carry its scheme (`http://` is assumed when it does not); [port] is appended.
 *  - [userAgent], when set, replaces the default User-Agent of every request.
 *  - Ids are the server's own: a channel id is its `stream_id`, a series id its `series_id`, so
 *    they go back unchanged as vod, series and EPG ids.
 *  - Stream URLs follow the server convention `{base}/live|movie|series/{user}/{pass}/{id}.{ext}`;
 *    live streams use `ts`, movies and episodes their `container_extension`.
 *  - Failures throw [XtreamException]: a network failure or a non-2xx answer is HostUnreachable,
 *    401/403 or `user_info.auth = 0` InvalidCredentials, an answer of the wrong shape
 *    MalformedResponse.
 */
class XtreamClient(
    host: String,
    port: Int,
    private val username: String,
    private val password: String,
    private val userAgent: String?,
    private val httpClient: HttpClient,
) {
    private val baseURL: String = host.trim().trimEnd('/')
        .let { if ("://" in it) it else "http://$it" } + ":$port"

    suspend fun liveCategories(): List<Category> = categories("get_live_categories", ContentType.Live)

    suspend fun vodCategories(): List<Category> = categories("get_vod_categories", ContentType.Vod)

    suspend fun seriesCategories(): List<Category> = categories("get_series_categories", ContentType.Series)

    suspend fun liveChannels(): List<Channel> = list("get_live_streams").mapNotNull { o ->
        val id = o.text("stream_id") ?: return@mapNotNull null
        Channel(
            id = id,
            name = o.text("name").orEmpty(),
            categoryId = o.text("category_id").orEmpty(),
            streamURL = streamURL("live", id, "ts"),
            logoURL = o.text("stream_icon"),
            addedAt = o.epochSeconds("added"),
        )
    }

    suspend fun vodItems(): List<Channel> = list("get_vod_streams").mapNotNull { o ->
        val id = o.text("stream_id") ?: return@mapNotNull null
        Channel(
            id = id,
            name = o.text("name").orEmpty(),
            categoryId = o.text("category_id").orEmpty(),
            streamURL = streamURL("movie", id, o.text("container_extension") ?: "mp4"),
            logoURL = o.text("stream_icon"),
            addedAt = o.epochSeconds("added"),
        )
    }

    suspend fun seriesList(): List<Series> = list("get_series").mapNotNull { o ->
        Series(
            id = o.text("series_id") ?: return@mapNotNull null,
            name = o.text("name").orEmpty(),
            categoryId = o.text("category_id").orEmpty(),
            coverURL = o.text("cover"),
            addedAt = o.epochSeconds("last_modified"),
        )
    }

    /**
     * The movie's info block. Servers answer `"info": []` when they hold none; that gives a blank
     * [VODDetails] (every field null), which callers retry once.
     */
    suspend fun fetchVODInfo(vodId: String): VODDetails {
        val info = root(request("get_vod_info", "vod_id" to vodId)).obj("info") ?: return VODDetails()
        return VODDetails(
            plot = info.text("plot"),
            tmdbId = info.text("tmdb_id"),
            imdbId = info.text("imdb_id"),
            genre = info.text("genre"),
            director = info.text("director"),
            durationSeconds = info.int("duration_secs"),
            rating = info.text("rating"),
            cast = info.text("cast"),
            releaseDate = info.text("releasedate"),
            backdropURL = info.firstBackdrop(),
            coverURL = info.text("movie_image"),
        )
    }

    /**
     * The series header and its episodes of every season. `episodes` maps a season number to its
     * episode list; a missing header or episode map gives a blank header or no episodes.
     */
    suspend fun fetchSeriesInfo(seriesId: String): Pair<SeriesDetails, List<Episode>> {
        val root = root(request("get_series_info", "series_id" to seriesId))
        val details = root.obj("info")?.let { info ->
            SeriesDetails(
                plot = info.text("plot"),
                tmdbId = info.text("tmdb"),
                genre = info.text("genre"),
                director = info.text("director"),
                rating = info.text("rating"),
                cast = info.text("cast"),
                backdropURL = info.firstBackdrop(),
                coverURL = info.text("cover"),
                releaseDate = info.text("releaseDate"),
            )
        } ?: SeriesDetails()
        val episodes = root.obj("episodes").orEmpty().flatMap { (seasonKey, list) ->
            list.objects().mapNotNull { e ->
                val id = e.text("id") ?: return@mapNotNull null
                Episode(
                    id = id,
                    seriesId = seriesId,
                    season = e.int("season") ?: seasonKey.toIntOrNull() ?: 0,
                    episodeNumber = e.int("episode_num") ?: 0,
                    title = e.text("title").orEmpty(),
                    streamURL = streamURL("series", id, e.text("container_extension") ?: "mp4"),
                    thumbnailURL = e.obj("info")?.text("movie_image"),
                )
            }
        }
        return details to episodes
    }

    /**
     * The next few programmes of a live channel, from the current one on. Titles come
     * base64-encoded, as the short-EPG protocol sends them.
     */
    suspend fun fetchShortEPG(channelId: String): List<EPGProgram> =
        root(request("get_short_epg", "stream_id" to channelId, "limit" to "4")).objects("epg_listings").mapNotNull { o ->
            EPGProgram(
                start = o.epochSeconds("start_timestamp") ?: return@mapNotNull null,
                end = o.epochSeconds("stop_timestamp") ?: return@mapNotNull null,
                title = o.text("title")?.let(::decodeBase64),
            )
        }

    /**
     * The account call (no action): checks the credentials, then that the subscription is neither
     * marked expired nor past its `exp_date` (a null date never expires).
     */
    internal suspend fun checkAccount() {
        val info = root(request(null)).obj("user_info") ?: throw XtreamException(XtreamError.MalformedResponse)
        if (info.text("auth") != "1") throw XtreamException(XtreamError.InvalidCredentials)
        val expiresAt = info.epochSeconds("exp_date")
        if (info.text("status") == "Expired" || (expiresAt != null && expiresAt <= Clock.System.now())) {
            throw XtreamException(XtreamError.SubscriptionExpired)
        }
    }

    private suspend fun categories(action: String, type: ContentType): List<Category> =
        list(action).mapNotNull { o ->
            Category(id = o.text("category_id") ?: return@mapNotNull null, name = o.text("category_name").orEmpty(), type = type)
        }

    private suspend fun list(action: String): List<JsonObject> =
        (request(action) as? JsonArray ?: throw XtreamException(XtreamError.MalformedResponse)).objects()

    private fun root(element: JsonElement): JsonObject =
        element as? JsonObject ?: throw XtreamException(XtreamError.MalformedResponse)

    /** One player-API call; [action] null is the account call. */
    private suspend fun request(action: String?, vararg params: Pair<String, String>): JsonElement {
        val (status, body) = try {
            val response = httpClient.get("$baseURL/player_api.php") {
                parameter("username", username)
                parameter("password", password)
                action?.let { parameter("action", it) }
                params.forEach { (name, value) -> parameter(name, value) }
                userAgent?.let { header(HttpHeaders.UserAgent, it) }
            }
            response.status to response.bodyAsText()
        } catch (e: IOException) {
            throw XtreamException(XtreamError.HostUnreachable, e)
        }
        if (status == HttpStatusCode.Unauthorized || status == HttpStatusCode.Forbidden) {
            throw XtreamException(XtreamError.InvalidCredentials)
        }
        if (!status.isSuccess()) throw XtreamException(XtreamError.HostUnreachable)
        val element = try {
            networkJson.parseToJsonElement(body)
        } catch (e: SerializationException) {
            throw XtreamException(XtreamError.MalformedResponse, e)
        }
        // Servers answer bad credentials with a bare `{"user_info":{"auth":0}}`, whatever the action.
        if ((element as? JsonObject)?.obj("user_info")?.text("auth") == "0") {
            throw XtreamException(XtreamError.InvalidCredentials)
        }
        return element
    }

    private fun streamURL(kind: String, id: String, extension: String): String =
        "$baseURL/$kind/${username.encodeURLPathPart()}/${password.encodeURLPathPart()}/$id.$extension"

    private fun JsonObject.epochSeconds(key: String): Instant? = long(key)?.let(Instant::fromEpochSeconds)

    /** The first URL of the `backdrop_path` list. */
    private fun JsonObject.firstBackdrop(): String? =
        ((this["backdrop_path"] as? JsonArray)?.firstOrNull() as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }

    private fun decodeBase64(text: String): String =
        try {
            Base64.decode(text).decodeToString()
        } catch (_: IllegalArgumentException) {
            text
        }
}

/** A client for an Xtream [account]; null when its host, port, username or password is missing. */
fun xtreamClient(account: Account, userAgent: String?, httpClient: HttpClient): XtreamClient? {
    return XtreamClient(
        host = account.host ?: return null,
        port = account.port ?: return null,
        username = account.username ?: return null,
        password = account.password ?: return null,
        userAgent = userAgent,
        httpClient = httpClient,
    )
}

/** The same as [xtreamClient] (account, userAgent, httpClient), called on the account. */
@JvmName("xtreamClientOf")
fun Account.xtreamClient(userAgent: String?, httpClient: HttpClient): XtreamClient? =
    xtreamClient(this, userAgent, httpClient)
