package com.sylavia.core.network

import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.ContentType
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import java.io.IOException

/** Why an M3U playlist could not be loaded. */
enum class M3UError { HostUnreachable, MalformedPlaylist }

/** A known M3U failure, carrying its [error] kind. */
class M3UException(val error: M3UError, cause: Throwable? = null) : Exception("M3U: $error", cause)

/**
 * Downloads and reads an `#EXTM3U` playlist. Each `#EXTINF` line and the URL line after it make one
 * live [Channel]: the title after the line's first unquoted comma, `tvg-logo` as the logo and
 * `group-title` as the category id. Other `#` lines are ignored.
 */
object M3UParser {

    private val attribute = Regex("""([\w-]+)="([^"]*)"""")

    /**
     * One GET of [url] (with [userAgent] when set), then parsing.
     *  - A network failure or a non-2xx answer throws [M3UError.HostUnreachable]; a body that does
     *    not start with `#EXTM3U` throws [M3UError.MalformedPlaylist].
     *  - An `#EXTINF` with no URL line before the next `#EXTINF`, or a URL with no `#EXTINF`, is
     *    skipped.
     *  - A channel's id is its `tvg-id` when no other entry shares it (so quality copies of one
     *    channel stay apart), otherwise its URL.
     */
    suspend fun fetchAndParse(url: String, userAgent: String?, httpClient: HttpClient): List<Channel> {
        val body = try {
            val response = httpClient.get(url) { userAgent?.let { header(HttpHeaders.UserAgent, it) } }
            if (!response.status.isSuccess()) throw M3UException(M3UError.HostUnreachable)
            response.bodyAsText()
        } catch (e: IOException) {
            throw M3UException(M3UError.HostUnreachable, e)
        }
        val lines = body.removePrefix("\uFEFF").lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
        if (lines.firstOrNull()?.startsWith("#EXTM3U") != true) throw M3UException(M3UError.MalformedPlaylist)

        class Entry(val attributes: Map<String, String>, val title: String, val url: String)
        val entries = mutableListOf<Entry>()
        var pending: Pair<Map<String, String>, String>? = null
        for (line in lines.drop(1)) {
            when {
                line.startsWith("#EXTINF", ignoreCase = true) -> pending = parseInfo(line)
                line.startsWith("#") -> Unit
                else -> {
                    pending?.let { (attributes, title) -> entries += Entry(attributes, title, line) }
                    pending = null
                }
            }
        }
        val tvgIdCounts = entries.mapNotNull { it.attributes["tvg-id"]?.takeIf(String::isNotBlank) }.groupingBy { it }.eachCount()
        return entries.map { entry ->
            val tvgId = entry.attributes["tvg-id"]?.takeIf { tvgIdCounts[it] == 1 }
            Channel(
                id = tvgId ?: entry.url,
                name = entry.title,
                categoryId = entry.attributes["group-title"].orEmpty(),
                streamURL = entry.url,
                logoURL = entry.attributes["tvg-logo"]?.takeIf(String::isNotBlank),
            )
        }
    }

    /** One live category per distinct group of [channels], in playlist order; no group, no category. */
    fun extractCategories(channels: List<Channel>): List<Category> =
        channels.map { it.categoryId }.filter { it.isNotBlank() }.distinct()
            .map { Category(id = it, name = it, type = ContentType.Live) }

    /** Splits `#EXTINF:-1 key="value" …,Title` at the first comma outside quotes. */
    private fun parseInfo(line: String): Pair<Map<String, String>, String> {
        var quoted = false
        val comma = line.indices.firstOrNull { i ->
            if (line[i] == '"') quoted = !quoted
            line[i] == ',' && !quoted
        } ?: line.length
        val attributes = attribute.findAll(line.substring(0, comma)).associate { it.groupValues[1].lowercase() to it.groupValues[2].trim() }
        return attributes to line.substring((comma + 1).coerceAtMost(line.length)).trim()
    }
}
