// Stands in for an Xtream-style IPTV server: player_api.php, get.php playlists, streams and images.
package com.sylavia.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.io.encoding.Base64
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * An Xtream-style server on 127.0.0.1 (random port) serving the catalog in [catalogFile]
 * (see stubs/data/iptv/catalog.json): one user/password, an optional `expDate` (epoch seconds),
 * `categories` (id, name, type live|vod|series), `live`, `vod` and `series` items (id, name,
 * category, image, added; vod/series an `info` block in Xtream field names, vod and episodes an
 * `ext`), series `episodes` and `epg` entries (channel id, daily UTC start "HH:MM", title; each
 * programme runs until the channel's next one).
 *  - Images are the files of `images/` next to the catalog.
 *  - A stream answers `streams/{id}.{ext}` next to the catalog when that file exists, otherwise a
 *    generated 5 s PCM WAV tone.
 */
class IptvStub(private val catalogFile: File) {

    private val catalog: JsonObject = Json.parseToJsonElement(catalogFile.readText()).jsonObject
    private val dataDir: File = catalogFile.absoluteFile.parentFile
    private val wav: ByteArray = toneWav(seconds = 5)
    private var server: EmbeddedServer<*, *>? = null

    val username: String = catalog.str("username")!!
    val password: String = catalog.str("password")!!

    var port: Int = 0
        private set

    /** `http://127.0.0.1:{port}`: an Account's host is "http://127.0.0.1" with [port]. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** The account's M3U playlist (live, movies and episodes). */
    val playlistUrl: String get() = "$baseUrl/get.php?username=$username&password=$password&type=m3u_plus"

    fun start(): IptvStub {
        val engine = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/player_api.php") { playerApi(call) }
                get("/get.php") { playlist(call) }
                get("/images/{name}") {
                    val file = File(dataDir, "images/${call.parameters["name"]}")
                    if (file.isFile) call.respondBytes(file.readBytes(), ContentType.Image.PNG)
                    else call.respondText("", status = HttpStatusCode.NotFound)
                }
                get("/{kind}/{user}/{pass}/{file}") { stream(call) }
            }
        }.start(wait = false)
        server = engine
        port = runBlocking { engine.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        server?.stop(0, 1000)
        server = null
    }

    private fun authorized(user: String?, pass: String?) = user == username && pass == password

    private suspend fun playerApi(call: ApplicationCall) {
        val q = call.request.queryParameters
        if (!authorized(q["username"], q["password"])) {
            return call.respondJson(buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) })
        }
        val category = q["category_id"]
        fun List<JsonObject>.inCategory() = filter { category == null || it.str("category") == category }
        val body: JsonElement = when (q["action"]) {
            null -> accountInfo()
            "get_live_categories" -> categories("live")
            "get_vod_categories" -> categories("vod")
            "get_series_categories" -> categories("series")
            "get_live_streams" -> JsonArray(items("live").inCategory().mapIndexed { i, o -> liveJson(i, o) })
            "get_vod_streams" -> JsonArray(items("vod").inCategory().mapIndexed { i, o -> vodJson(i, o) })
            "get_series" -> JsonArray(items("series").inCategory().mapIndexed { i, o -> seriesJson(i, o) })
            "get_vod_info" -> vodInfo(q["vod_id"])
            "get_series_info" -> seriesInfo(q["series_id"])
            "get_short_epg" -> shortEpg(q["stream_id"], q["limit"]?.toIntOrNull() ?: 4)
            else -> JsonArray(emptyList())
        }
        call.respondJson(body)
    }

    private fun accountInfo(): JsonObject {
        val now = System.currentTimeMillis() / 1000
        val exp = catalog["expDate"]?.jsonPrimitive?.longOrNull
        return buildJsonObject {
            put("user_info", buildJsonObject {
                put("username", username)
                put("password", password)
                put("auth", 1)
                put("status", if (exp != null && exp <= now) "Expired" else "Active")
                put("exp_date", exp?.toString())
                // The connection limit is reported as a fixed "1" and nothing here counts or caps
                // concurrent streams, whereas an Xtream server reports the account's own limit and
                // enforces it.
                put("max_connections", "1")
                put("allowed_output_formats", buildJsonArray { add(JsonPrimitive("ts")) })
            })
            put("server_info", buildJsonObject {
                put("url", "127.0.0.1")
                put("port", port.toString())
                put("server_protocol", "http")
                put("timezone", "UTC")
                put("timestamp_now", now)
            })
        }
    }

    private fun categories(type: String) = JsonArray(
        items("categories").filter { it.str("type") == type }.map { c ->
            buildJsonObject {
                put("category_id", c.str("id"))
                put("category_name", c.str("name"))
                put("parent_id", 0)
            }
        },
    )

    private fun liveJson(index: Int, o: JsonObject) = buildJsonObject {
        put("num", index + 1)
        put("name", o.str("name"))
        put("stream_type", "live")
        put("stream_id", o.str("id")?.toIntOrNull())
        put("stream_icon", imageUrl(o))
        put("epg_channel_id", o.str("epgId"))
        put("added", o.str("added"))
        put("category_id", o.str("category"))
    }

    private fun vodJson(index: Int, o: JsonObject) = buildJsonObject {
        put("num", index + 1)
        put("name", o.str("name"))
        put("stream_type", "movie")
        put("stream_id", o.str("id")?.toIntOrNull())
        put("stream_icon", imageUrl(o))
        put("rating", o.obj("info")?.str("rating"))
        put("added", o.str("added"))
        put("category_id", o.str("category"))
        put("container_extension", o.str("ext"))
    }

    private fun seriesJson(index: Int, o: JsonObject) = buildJsonObject {
        put("num", index + 1)
        put("name", o.str("name"))
        put("series_id", o.str("id")?.toIntOrNull())
        put("cover", imageUrl(o))
        o.obj("info")?.forEach { (key, value) -> if (key in setOf("plot", "genre", "releaseDate", "rating")) put(key, value) }
        put("last_modified", o.str("added"))
        put("category_id", o.str("category"))
    }

    private fun vodInfo(id: String?): JsonObject {
        val item = items("vod").firstOrNull { it.str("id") == id }
            ?: return buildJsonObject { put("info", JsonArray(emptyList())); put("movie_data", JsonArray(emptyList())) }
        return buildJsonObject {
            put("info", JsonObject(item.obj("info").orEmpty() + mapOf(
                "name" to JsonPrimitive(item.str("name")),
                "movie_image" to JsonPrimitive(imageUrl(item)),
                "backdrop_path" to buildJsonArray { add(JsonPrimitive(imageUrl(item))) },
            )))
            put("movie_data", vodJson(0, item))
        }
    }

    private fun seriesInfo(id: String?): JsonObject {
        val item = items("series").firstOrNull { it.str("id") == id }
            ?: return buildJsonObject { put("seasons", JsonArray(emptyList())); put("info", JsonArray(emptyList())); put("episodes", JsonArray(emptyList())) }
        val bySeason = item["episodes"]!!.jsonArray.map { it.jsonObject }.groupBy { it["season"]!!.jsonPrimitive.intOrNull ?: 1 }
        return buildJsonObject {
            put("seasons", JsonArray(bySeason.map { (season, list) ->
                buildJsonObject { put("season_number", season); put("name", "Season $season"); put("episode_count", list.size) }
            }))
            put("info", JsonObject(item.obj("info").orEmpty() + mapOf(
                "name" to JsonPrimitive(item.str("name")),
                "cover" to JsonPrimitive(imageUrl(item)),
                "backdrop_path" to buildJsonArray { add(JsonPrimitive(imageUrl(item))) },
            )))
            put("episodes", buildJsonObject {
                bySeason.forEach { (season, list) ->
                    put(season.toString(), JsonArray(list.map { e ->
                        buildJsonObject {
                            put("id", e.str("id"))
                            put("episode_num", e.str("episode")?.toIntOrNull())
                            put("title", e.str("title"))
                            put("container_extension", e.str("ext"))
                            put("season", season)
                            put("info", buildJsonObject { put("movie_image", imageUrl(item)) })
                        }
                    }))
                }
            })
        }
    }

    /**
     * The channel's programmes that have not ended yet, from the current one on. The daily UTC
     * schedule is laid out over yesterday, today and tomorrow, so the programme running across
     * midnight is found too.
     */
    private fun shortEpg(streamId: String?, limit: Int): JsonObject {
        val channel = items("live").firstOrNull { it.str("id") == streamId }
        val entries = items("epg").filter { it.str("channel") == streamId }
            .map { LocalTime.parse(it.str("start")!!).toSecondOfDay().toLong() to it.str("title").orEmpty() }
            .sortedBy { it.first }
        val now = System.currentTimeMillis() / 1000
        val today = LocalDate.now(ZoneOffset.UTC).toEpochDay() * 86_400
        val timeline = (-1..1).flatMap { day -> entries.map { (start, title) -> today + day * 86_400 + start to title } }
        val programmes = timeline.zipWithNext { (start, title), (next, _) -> Triple(start, next, title) }
            .filter { it.second > now }.take(limit)
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        fun text(seconds: Long) = format.format(java.time.Instant.ofEpochSecond(seconds))
        return buildJsonObject {
            put("epg_listings", JsonArray(programmes.mapIndexed { i, (start, end, title) ->
                buildJsonObject {
                    put("id", (i + 1).toString())
                    put("epg_id", channel?.str("epgId"))
                    put("title", Base64.encode(title.encodeToByteArray()))
                    put("lang", "en")
                    put("start", text(start))
                    put("end", text(end))
                    put("description", "")
                    put("channel_id", channel?.str("epgId"))
                    put("start_timestamp", start.toString())
                    put("stop_timestamp", end.toString())
                }
            }))
        }
    }

    /** The M3U of every live channel, movie and episode, as `get.php?type=m3u_plus` serves it. */
    private suspend fun playlist(call: ApplicationCall) {
        val q = call.request.queryParameters
        if (!authorized(q["username"], q["password"])) return call.respondText("", status = HttpStatusCode.Unauthorized)
        val groups = items("categories").associate { it.str("id") to it.str("name") }
        val text = StringBuilder("#EXTM3U\n")
        fun entry(tvgId: String?, name: String?, item: JsonObject, url: String) {
            text.append("#EXTINF:-1 tvg-id=\"${tvgId.orEmpty()}\" tvg-name=\"$name\" tvg-logo=\"${imageUrl(item)}\" ")
                .append("group-title=\"${groups[item.str("category")].orEmpty()}\",$name\n$url\n")
        }
        items("live").forEach { entry(it.str("epgId"), it.str("name"), it, streamUrl("live", it.str("id"), "ts")) }
        items("vod").forEach { entry(null, it.str("name"), it, streamUrl("movie", it.str("id"), it.str("ext"))) }
        items("series").forEach { s ->
            s["episodes"]!!.jsonArray.map { it.jsonObject }.forEach { e ->
                val code = "S%02d E%02d".format(e.str("season")?.toInt() ?: 1, e.str("episode")?.toInt() ?: 1)
                entry(null, "${s.str("name")} $code", s, streamUrl("series", e.str("id"), e.str("ext")))
            }
        }
        call.respondText(text.toString(), ContentType.parse("audio/x-mpegurl"))
    }

    /** `/{live|movie|series}/{user}/{pass}/{id}.{ext}`: live takes any extension, the others their own. */
    private suspend fun stream(call: ApplicationCall) {
        val p = call.parameters
        if (!authorized(p["user"], p["pass"])) return call.respondText("", status = HttpStatusCode.Unauthorized)
        val id = p["file"]!!.substringBeforeLast('.')
        val ext = p["file"]!!.substringAfterLast('.', "")
        val known = when (p["kind"]) {
            "live" -> items("live").any { it.str("id") == id }
            "movie" -> items("vod").any { it.str("id") == id && it.str("ext") == ext }
            "series" -> items("series").flatMap { it["episodes"]!!.jsonArray }.any { it.jsonObject.str("id") == id && it.jsonObject.str("ext") == ext }
            else -> false
        }
        if (!known) return call.respondText("", status = HttpStatusCode.NotFound)
        val file = File(dataDir, "streams/$id.$ext")
        if (file.isFile) call.respondBytes(file.readBytes(), ContentType.Application.OctetStream)
        else call.respondBytes(wav, ContentType.parse("audio/wav"))
    }

    private fun streamUrl(kind: String, id: String?, ext: String?) = "$baseUrl/$kind/$username/$password/$id.$ext"

    private fun imageUrl(item: JsonObject): String? = item.str("image")?.let { "$baseUrl/images/$it" }

    private fun items(key: String): List<JsonObject> = catalog[key]?.jsonArray?.map { it.jsonObject }.orEmpty()

    private suspend fun ApplicationCall.respondJson(body: JsonElement) = respondText(body.toString(), ContentType.Application.Json)

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.contentOrNull

    private fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

    /** A mono 16-bit 8 kHz PCM WAV of a quiet 440 Hz tone. */
    private fun toneWav(seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { buffer.putShort((sin(2 * PI * 440 * it / rate) * 3000).toInt().toShort()) }
        return buffer.array()
    }
}
