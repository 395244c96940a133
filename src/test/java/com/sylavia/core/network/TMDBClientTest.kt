/*
 * Checks TMDBClient against TmdbStub loaded from a JSON file. The stub starts once per class, and
 * its base and image URLs go into system properties before any client exists. The lazy tmdb
 * property ensures the client is only built inside a test, after start has run. The tests cover
 * details by id, lookup by IMDb id, search by title and list order.
 */
package com.sylavia.core.network

import com.sylavia.stubs.TmdbStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

class TMDBClientTest {

    companion object {
        private lateinit var stub: TmdbStub

        @BeforeClass @JvmStatic
        fun start() {
            stub = TmdbStub(File("stubs/data/tmdb/tmdb.json")).start()
            // These properties must be set before TMDBClient is created; otherwise the client
            // would not use the stub's URLs.
            System.setProperty("zolt.tmdb.url", stub.baseUrl)
            System.setProperty("zolt.tmdb.imageUrl", stub.imageBaseUrl)
        }

        @AfterClass @JvmStatic
        fun stop() = stub.stop()
    }

    private val tmdb by lazy { TMDBClient(httpClient = createHttpClient(), language = "en-US") }

    @Test
    fun movieDetailsById() = runBlocking {
        val movie = tmdb.fetchMovieDetails(5001)!!
        assertEquals("Ada Brenner", movie.director)
        assertEquals(listOf("Drama", "Mystery"), movie.genres)
        // Image URLs join the image base, a size segment and the file name: w1280 for backdrops,
        // w185 for cast photos.
        assertEquals("${stub.imageBaseUrl}w1280/harbor-backdrop.png", movie.backdropURL)
        // A cast member without a profile image gets null rather than a URL.
        assertEquals(listOf("${stub.imageBaseUrl}w185/mara.png", null), movie.cast.map { it.profileURL })
        // Only YouTube videos are kept.
        assertEquals(listOf("hb1Trailer0"), movie.videos.map { it.key })
        // For movie recommendations, meta holds the release year.
        assertEquals(listOf("Paper Moons" to "2021", "Quiet Storm" to "2022"), movie.recommendations.map { it.title to it.meta })
        // An unknown id returns null instead of throwing.
        assertNull(tmdb.fetchMovieDetails(404))
    }

    @Test
    fun movieByImdbIdAndTvByTitle() = runBlocking {
        assertEquals("The Silent Harbor", tmdb.fetchMovieDetailsByImdbId("tt9000001")?.title)
        val show = tmdb.searchTVDetails("Glass City")!!
        // creator joins several creators with a comma and a space.
        assertEquals("Glass City" to "Noor Haddad, Ivo Lind", show.title to show.creator)
        assertEquals(listOf("The Orchard"), show.recommendations.map { it.title })
        // A search with no results gives null.
        assertNull(tmdb.searchTVDetails("Nothing Like It"))
    }

    @Test
    fun listsKeepTmdbOrder() = runBlocking {
        // The order is compared exactly, so any re-sorting in the client would break this
        // assertion.
        assertEquals(
            listOf("Paper Moons", "Quiet Storm", "The Silent Harbor", "Northern Lights Express"),
            tmdb.trendingMovies().map { it.title },
        )
        assertEquals(listOf("Glass City", "The Orchard"), tmdb.topRatedSeries().map { it.title })
    }
}
