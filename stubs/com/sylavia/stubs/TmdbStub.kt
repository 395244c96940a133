// Stands in for the TMDB v3 API (api.themoviedb.org/3) and its image server (image.tmdb.org/t/p).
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * A TMDB stand-in on 127.0.0.1 (random port) answering from [dataFile]
 * (see stubs/data/tmdb/tmdb.json): `movies` and `tv`, each with TMDB's own field names plus
 * `genres` (names), `cast` (name, character, profile_path), `crew` (name, job) or `created_by`
 * (names), `videos` and `recommendations` (ids of the same kind).
 *  - Trending is ordered by `popularity`, top rated by `vote_average`; TV search matches the
 *    query inside the name (case and punctuation ignored), most popular first; /find looks up
 *    `imdb_id`. Unknown ids answer 404. The language and API key are accepted and not used.
 *  - Every image under [imageBaseUrl] is the same small solid PNG.
 */
class TmdbStub(private val dataFile: File) {

    private val data: JsonObject = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val png: ByteArray = solidPng(12, 18)
    private var server: EmbeddedServer<*, *>? = null

    var port: Int = 0
        private set

    /** The API base, for the system property `zolt.tmdb.url`. */
    val baseUrl: String get() = "http://127.0.0.1:$port/3"

    /** The image base, for the system property `zolt.tmdb.imageUrl`. */
    val imageBaseUrl: String get() = "http://127.0.0.1:$port/t/p/"

    fun start(): TmdbStub {
        val engine = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/3/trending/{kind}/{window}") {
                    val kind = call.parameters["kind"]!!
                    // The window is ignored, and any kind but movie, all included, lists only tv
                    // entries, where TMDB mixes both kinds for all.
                    call.respondList(kind, entries(kind).sortedByDescending { it.number("popularity") })
                }
                get("/3/{kind}/top_rated") {
                    val kind = call.parameters["kind"]!!
                    call.respondList(kind, entries(kind).sortedByDescending { it.number("vote_average") })
                }
                get("/3/{kind}/{id}") {
                    val kind = call.parameters["kind"]!!
                    val item = entries(kind).firstOrNull { it.text("id") == call.parameters["id"] }
                        ?: return@get call.notFound()
                    // Of append_to_response only credits, videos and recommendations are answered;
                    // other names TMDB accepts, such as images, are skipped.
                    val appended = call.request.queryParameters["append_to_response"].orEmpty().split(',')
                    call.respondJson(details(kind, item, appended))
                }
                get("/3/find/{externalId}") {
                    val id = call.parameters["externalId"]
                    // external_source is ignored and only imdb_id is matched; the reply lacks
                    // TMDB's person, episode and season result lists.
                    fun matches(kind: String) = JsonArray(entries(kind).filter { it.text("imdb_id") == id }.map { summary(kind, it) })
                    call.respondJson(buildJsonObject { put("movie_results", matches("movie")); put("tv_results", matches("tv")) })
                }
                get("/3/search/tv") {
                    val query = fold(call.request.queryParameters["query"].orEmpty())
                    val hits = entries("tv").filter { query.isNotEmpty() && query in fold(it.text("name").orEmpty()) }
                    call.respondList("tv", hits.sortedByDescending { it.number("popularity") })
                }
                get("/t/p/{size}/{file}") { call.respondBytes(png, ContentType.Image.PNG) }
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

    /** "movie" → the `movies` list, "tv" → `tv`. */
    private fun entries(kind: String): List<JsonObject> =
        data[if (kind == "movie") "movies" else "tv"]?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** A list entry as TMDB sends it in results: title or name, poster, date, score. */
    private fun summary(kind: String, o: JsonObject): JsonObject = buildJsonObject {
        val titleKey = if (kind == "movie") "title" else "name"
        val dateKey = if (kind == "movie") "release_date" else "first_air_date"
        listOf("id", titleKey, "overview", "poster_path", "backdrop_path", dateKey, "vote_average", "popularity")
            .forEach { key -> o[key]?.let { put(key, it) } }
        put("media_type", kind)
    }

    private fun details(kind: String, o: JsonObject, appended: List<String>): JsonObject = buildJsonObject {
        o.filterKeys { it !in setOf("genres", "cast", "crew", "created_by", "videos", "recommendations") }
            .forEach { (key, value) -> put(key, value) }
        // Genre ids here are positions from 1, not TMDB's fixed ids: Drama is 1 on one title and 2
        // on a title listing Crime first.
        put("genres", JsonArray(o.strings("genres").mapIndexed { i, name -> buildJsonObject { put("id", i + 1); put("name", name) } }))
        if (kind == "tv") put("created_by", JsonArray(o.strings("created_by").map { name -> buildJsonObject { put("name", name) } }))
        if ("credits" in appended) put("credits", buildJsonObject {
            // credit_id here is the title id plus c and the index, such as 550-c0, not TMDB's
            // opaque string.
            put("cast", JsonArray(o.objects("cast").mapIndexed { i, c ->
                JsonObject(c + mapOf("order" to JsonPrimitive(i), "credit_id" to JsonPrimitive("${o.text("id")}-c$i")))
            }))
            put("crew", JsonArray(o.objects("crew")))
        })
        if ("videos" in appended) put("videos", buildJsonObject { put("results", JsonArray(o.objects("videos"))) })
        // This is always one page, with no total_pages or total_results, both of which TMDB sends.
        if ("recommendations" in appended) put("recommendations", buildJsonObject {
            val ids = o.strings("recommendations")
            put("page", 1)
            put("results", JsonArray(entries(kind).filter { it.text("id") in ids }.map { summary(kind, it) }))
        })
    }

    private suspend fun ApplicationCall.respondList(kind: String, items: List<JsonObject>) = respondJson(buildJsonObject {
        // page is always 1 and every match comes at once, where TMDB sends 20 results per page and
        // reads the page parameter.
        put("page", 1)
        put("results", JsonArray(items.map { summary(kind, it) }))
        put("total_pages", 1)
        put("total_results", items.size)
    })

    private suspend fun ApplicationCall.respondJson(body: JsonElement) = respondText(body.toString(), ContentType.Application.Json)

    private suspend fun ApplicationCall.notFound() = respondText(
        """{"success":false,"status_code":34,"status_message":"The resource you requested could not be found."}""",
        ContentType.Application.Json,
        HttpStatusCode.NotFound,
    )

    private fun fold(text: String) = text.lowercase().filter { it.isLetterOrDigit() }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.number(key: String): Double = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0

    private fun JsonObject.strings(key: String): List<String> = this[key]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }.orEmpty()

    private fun JsonObject.objects(key: String): List<JsonObject> = this[key]?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** A [width] × [height] PNG of one grey-blue colour. */
    private fun solidPng(width: Int, height: Int): ByteArray {
        fun chunk(out: ByteArrayOutputStream, type: String, body: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(body) }.value
            out.write(int32(body.size)); out.write(type.toByteArray()); out.write(body); out.write(int32(crc.toInt()))
        }
        val row = byteArrayOf(0) + ByteArray(width * 3) { i -> byteArrayOf(70, 90, 120)[i % 3] }
        val pixels = ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { d -> repeat(height) { d.write(row) } } }
        val header = int32(width) + int32(height) + byteArrayOf(8, 2, 0, 0, 0)
        return ByteArrayOutputStream().apply {
            write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk(this, "IHDR", header)
            chunk(this, "IDAT", pixels.toByteArray())
            chunk(this, "IEND", ByteArray(0))
        }.toByteArray()
    }

    private fun int32(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
}
