/*
 * Checks XtreamClient against IptvStub serving a catalog file. One stub and one HTTP client are
 * shared by the whole class. The client helper builds a client for the stub's port and username,
 * with the right password or a given one. Tests cover the categories and items of each content
 * type, VOD and series info, a credential failure and the short EPG.
 */
package com.sylavia.core.network

import com.sylavia.core.model.ContentType
import com.sylavia.core.model.VODDetails
import com.sylavia.stubs.IptvStub
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

class XtreamClientTest {

    companion object {
        private lateinit var stub: IptvStub
        private val http = createHttpClient()

        @BeforeClass @JvmStatic
        fun start() {
            stub = IptvStub(File("stubs/data/iptv/catalog.json")).start()
        }

        @AfterClass @JvmStatic
        fun stop() = stub.stop()
    }

    private fun client(password: String = stub.password) =
        XtreamClient("127.0.0.1", stub.port, stub.username, password, "ZoltTest/1", http)

    @Test
    fun catalogLoads() = runBlocking {
        val client = client()
        val categories = client.liveCategories() + client.vodCategories() + client.seriesCategories()
        // The concatenation keeps each call's order, so the types run live, then VOD, then series.
        assertEquals(listOf(ContentType.Live, ContentType.Live, ContentType.Vod, ContentType.Vod, ContentType.Series), categories.map { it.type })
        assertEquals(listOf("101", "102", "103", "104"), client.liveChannels().map { it.id })
        val movie = client.vodItems().first { it.id == "202" }
        assertEquals("11", movie.categoryId)
        // A movie's stream URL joins the base URL, the movie path, the credentials and the id with
        // its container extension.
        assertEquals("${stub.baseUrl}/movie/demo/demo-pass/202.mkv", movie.streamURL)
        assertEquals(listOf("301", "302", "303"), client.seriesList().map { it.id })
        val info = client.fetchVODInfo("201")
        // tmdbId stays a string; the duration is a whole number of seconds.
        assertEquals("5001" to 6120, info.tmdbId to info.durationSeconds)
        // A server with no info for the id answers "info": [], which reads as blank details.
        assertEquals(VODDetails(), client.fetchVODInfo("999"))
    }

    @Test
    fun wrongPasswordIsInvalidCredentials() {
        // A rejected login surfaces as InvalidCredentials on the first catalog call.
        val e = assertThrows(XtreamException::class.java) { runBlocking { client("wrong").liveChannels() } }
        assertEquals(XtreamError.InvalidCredentials, e.error)
    }

    @Test
    fun seriesInfoHasEpisodesOfEverySeason() = runBlocking {
        val (details, episodes) = client().fetchSeriesInfo("301")
        assertEquals("6001", details.tmdbId)
        // Episodes from every season are flattened into one list, ordered by season and then by
        // episode.
        assertEquals(listOf(1 to 1, 1 to 2, 2 to 1), episodes.map { it.season to it.episodeNumber })
        val last = episodes.last()
        assertEquals("301", last.seriesId)
        // Each episode keeps its series id, and its URL uses the series path with the episode's
        // own id.
        assertEquals("${stub.baseUrl}/series/demo/demo-pass/3021.mp4", last.streamURL)
    }

    @Test
    fun shortEpgGivesCurrentThenNext() = runBlocking {
        // The clock is read before and after the fetch, so the current programme is checked
        // against a time window rather than one instant.
        val before = Clock.System.now()
        val programs = client().fetchShortEPG("101")
        val after = Clock.System.now()
        val (current, next) = programs
        // The current programme must have started by the time the reply came and must not have
        // ended before the request was sent.
        assertTrue(current.start <= after && before < current.end)
        // The next programme starts exactly when the current one ends.
        assertEquals(current.end, next.start)
        // Titles arrive base64-encoded and are decoded.
        val titles = setOf("Night Desk", "Morning Briefing", "Midday Report", "Evening News")
        assertTrue(programs.all { it.title in titles })
    }
}
