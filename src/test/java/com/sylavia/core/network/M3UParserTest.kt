/*
 * Checks M3UParser against a playlist served by an embedded Ktor CIO server. withServer starts the
 * server on a free port, passes its base URL to the test body and stops it afterwards. The
 * playlist covers quoted attributes, a comma inside a display name, an option line between an
 * entry and its URL, a repeated tvg-id, an entry with no URL and an entry with no attributes.
 */
package com.sylavia.core.network

import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class M3UParserTest {

    private val playlist = """
        #EXTM3U x-tvg-url="http://127.0.0.1/epg.xml"
        #EXTINF:-1 tvg-id="news.en" tvg-logo="http://127.0.0.1/news.png" group-title="News",News, Weather & More
        http://127.0.0.1/s/1.ts
        #EXTINF:-1 tvg-id="sport" group-title="Sport",Sport HD
        #EXTVLCOPT:http-user-agent=Other
        http://127.0.0.1/s/2.ts
        #EXTINF:-1 tvg-id="sport" group-title="Sport",Sport SD
        http://127.0.0.1/s/3.ts
        #EXTINF:-1 tvg-id="lost" group-title="Lost",Entry without URL
        #EXTINF:-1,No attributes
        http://127.0.0.1/s/4.ts
    """.trimIndent()

    @Test
    fun parsesEntriesAndGroups() = withServer { base ->
        val http = createHttpClient()
        val channels = M3UParser.fetchAndParse("$base/list.m3u", "ZoltTest/1", http)
        // A shared tvg-id falls back to the URL so both copies keep distinct ids.
        assertEquals(listOf("news.en", "http://127.0.0.1/s/2.ts", "http://127.0.0.1/s/3.ts", "http://127.0.0.1/s/4.ts"), channels.map { it.id })
        // The name is everything after the comma that ends the attributes, so commas inside the
        // name are kept. The Lost entry has no URL before the next entry, so it is dropped.
        assertEquals(listOf("News, Weather & More", "Sport HD", "Sport SD", "No attributes"), channels.map { it.name })
        assertEquals("http://127.0.0.1/news.png", channels[0].logoURL)
        assertEquals("http://127.0.0.1/s/1.ts", channels[0].streamURL)
        // There is one category per distinct group-title, in first-seen order. The entry with no
        // group adds none, and the dropped Lost entry adds none either.
        assertEquals(listOf("News", "Sport"), M3UParser.extractCategories(channels).map { it.name })

        // A reply without the playlist header is reported as MalformedPlaylist.
        val e = assertThrows(M3UException::class.java) { runBlocking { M3UParser.fetchAndParse("$base/page.html", null, http) } }
        assertEquals(M3UError.MalformedPlaylist, e.error)
    }

    private fun withServer(block: suspend (String) -> Unit) {
        // Port 0 lets the system pick a free port, and the real port is then read back from the
        // resolved connectors.
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/list.m3u") { call.respondText(playlist) }
                get("/page.html") { call.respondText("<html>Not a playlist</html>") }
            }
        }.start(wait = false)
        try {
            runBlocking { block("http://127.0.0.1:${server.engine.resolvedConnectors().first().port}") }
        } finally {
            // Stopping in finally frees the port even when an assertion fails: 0 ms grace period,
            // 1000 ms timeout.
            server.stop(0, 1000)
        }
    }
}
