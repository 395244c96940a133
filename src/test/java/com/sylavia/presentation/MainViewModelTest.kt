/*
 * Exercises MainViewModel against local IPTV and TMDB servers: catalog caching and refresh,
 * category and language filters, search, hub rails, short EPG loading and the favourites limit.
 * Every view model launches its background work on one SupervisorJob scope, and settle() waits for
 * all of that scope's children, so assertions run only after those loads finish. A TestClock
 * replaces system time, letting a test pass the 6-hour refresh interval without waiting, and the
 * cache lives in a per-test temporary folder that each new view model reads.
 */
package com.sylavia.presentation

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.core.cache.PlaylistDigest
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.ContentType
import com.sylavia.core.network.createHttpClient
import com.sylavia.presentation.i18n.CatalogError
import com.sylavia.stubs.IptvStub
import com.sylavia.stubs.TmdbStub
import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.createClientPlugin
import java.io.File
import java.io.IOException
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class MainViewModelTest {

    companion object {
        private lateinit var iptv: IptvStub
        private lateinit var tmdb: TmdbStub
        private val http = createHttpClient()

        /** A client whose every request fails, as with no network. */
        private val offline = http.config {
            // The plugin throws on each outgoing request, so a view model using this client gets
            // an IOException instead of any response.
            install(createClientPlugin("Offline") { onRequest { _, _ -> throw IOException("offline") } })
        }

        @BeforeClass @JvmStatic
        fun start() {
            iptv = IptvStub(File("stubs/data/iptv/catalog.json")).start()
            tmdb = TmdbStub(File("stubs/data/tmdb/tmdb.json")).start()
            System.setProperty("zolt.tmdb.url", tmdb.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stop() {
            iptv.stop()
            tmdb.stop()
        }
    }

    /**
     * Time is whatever the test last assigned to now; the view model reads it through the Clock
     * interface.
     */
    private class TestClock(var now: Instant) : Clock {
        override fun now() = now
    }

    @get:Rule val folder = TemporaryFolder()
    private val cache by lazy { CacheManager(JvmFileStorage(folder.root)) }
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, so settle can still join
     * the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val clock = TestClock(Clock.System.now())
    private val account by lazy { Account(AccountType.Xtream, "127.0.0.1", iptv.port, iptv.username, iptv.password) }

    /**
     * 6.hours is the refresh interval the caching test steps around; limit defaults to 100, so
     * only the favourites test reaches it.
     */
    private fun viewModel(client: HttpClient = http, limit: Int = 100, hooks: LibrarySyncHooks = LibrarySyncHooks.None) =
        MainViewModel(account, "p1", cache, scope, client, hooks, 6.hours, clock = clock, libraryLimit = { limit })

    /** Waits until every coroutine the view model launched on [scope] has finished. */
    private suspend fun settle() {
        // Loops because a finishing child may launch more work; it returns only once a pass finds
        // no active child.
        while (true) {
            val active = scope.coroutineContext.job.children.filter { it.isActive }.toList()
            if (active.isEmpty()) return
            active.joinAll()
        }
    }

    /**
     * Each call builds a new view model over the same cache, so later loads see what earlier ones
     * saved.
     */
    private suspend fun loaded(client: HttpClient = http) = viewModel(client).also { it.loadInitialData(); settle() }

    /**
     * The saved time of this account's cached playlist; !! fails the test if nothing was cached.
     */
    private fun savedAt() = cache.loadPlaylist(PlaylistDigest.accountSignature(account))!!.savedAt

    @Test
    fun cachedCatalogWithinRefreshIntervalThenFetchedAgainAndKeptOnFailure() = runBlocking {
        val start = clock.now
        // With an empty cache the first load fetches the catalog, including the four live
        // channels, and stamps savedAt with the clock's start time.
        val first = loaded()
        assertEquals(listOf("101", "102", "103", "104"), first.liveChannels.map { it.id })
        assertEquals(1.0, first.loadingProgress, 0.0)
        assertEquals(start, savedAt())

        // Within the interval the cache alone serves the catalog: no request, no error.
        clock.now = start + 1.hours
        val cached = loaded(offline)
        assertNull(cached.error)
        assertEquals(first.vodGroups, cached.vodGroups)
        assertEquals(start, savedAt())

        // After it a refresh is tried; when it fails the cached catalog stays.
        clock.now = start + 7.hours
        // 7 hours is past the 6-hour interval, so a refresh is tried; the offline client makes it
        // fail and savedAt keeps the start time.
        val failed = loaded(offline)
        assertEquals(CatalogError.RefreshFailed, failed.error)
        assertEquals(first.seriesGroups, failed.seriesGroups)
        assertEquals(start, savedAt())

        // With the working client the refresh succeeds and savedAt moves to start + 7 hours.
        val refreshed = loaded()
        assertNull(refreshed.error)
        assertEquals(clock.now, savedAt())
    }

    @Test
    fun categoryAndLanguageFiltersSearchAndHubRails() = runBlocking {
        val vm = loaded()
        // With no language set, VOD categories 11 and 12 both show, and category 12 holds items
        // 203 and 204.
        assertEquals(listOf("11", "12"), vm.filteredCategories(ContentType.Vod).map { it.id })
        assertEquals(listOf("203", "204"), vm.filteredVODGroups("12").flatMap { g -> g.variants.map { it.channel.id } })

        // The sample titles and categories carry no language tag the parser reads, so with a
        // content language set every category and item is hidden; the choice is saved.
        vm.preferredLanguage = "Français"
        settle()
        assertEquals("Français", cache.loadPreferredLanguage())
        assertEquals(emptyList<Any>(), vm.filteredCategories(ContentType.Vod) + vm.filteredCategories(ContentType.Live))
        assertEquals(emptyList<Any>(), vm.filteredVODGroups("12") + vm.filteredVODGroups + vm.filteredLiveChannels)

        // Search covers the whole catalog, whatever the language filter.
        vm.search("news")
        settle()
        assertEquals(listOf("101", "102"), vm.searchResults.live.map { it.id })
        // Matching ignores case and the trailing space: HARBOR with a space still finds two VOD
        // items.
        vm.search("HARBOR ")
        settle()
        assertEquals(2, vm.searchResults.vod.size)
        vm.search("orchard")
        settle()
        assertEquals(listOf("303"), vm.searchResults.series.flatMap { g -> g.variants.map { it.series.id } })

        vm.preferredLanguage = null
        settle()
        // Clearing the language brings back all four VOD groups.
        assertEquals(4, vm.filteredVODGroups.size)
        // TMDB's trending and top rated lists, matched to the catalog titles, in TMDB's order.
        vm.loadHubRails(ContentType.Vod)
        assertEquals(listOf("Paper Moons (2021)", "Northern Lights Express (2018)"), vm.hubTrendingVOD.map { it.title })
        assertEquals(listOf("Northern Lights Express (2018)", "Paper Moons (2021)"), vm.hubTopRatedVOD.map { it.title })
    }

    @Test
    fun shortEpgNowAndNextIsFetchedOncePerChannel() = runBlocking {
        val vm = loaded()
        // The entry for 101 has a current programme covering the test clock's now and a next one
        // starting where it ends.
        vm.loadShortEPG("101")
        settle()
        val info = vm.epgInfoByChannelId.getValue("101")
        val current = info.current!!
        assertTrue(current.start <= clock.now && clock.now < current.end)
        assertEquals(current.end, info.next!!.start)

        val epg = vm.epgInfoByChannelId
        vm.loadShortEPG("101")
        settle()
        // assertSame: a second request for the same channel leaves the map instance unchanged, so
        // nothing replaced it; a new channel adds a key.
        assertSame(epg, vm.epgInfoByChannelId)
        vm.loadShortEPG("103")
        settle()
        assertEquals(setOf("101", "103"), vm.epgInfoByChannelId.keys)
    }

    @Test
    fun favouriteBeyondLibraryLimitIsRefused() = runBlocking {
        val pushed = mutableListOf<Pair<String, Boolean>>()
        val hooks = object : LibrarySyncHooks by LibrarySyncHooks.None {
            override fun pushFavorite(contentId: String, isFavorite: Boolean, profileId: String) {
                pushed += contentId to isFavorite
            }
        }
        // limit = 1 allows a single favourite; the hooks record each push as id and flag.
        val vm = viewModel(limit = 1, hooks = hooks)
        vm.toggleFavorite("101")
        vm.toggleFavorite("103")
        // The second add is refused: Favorites is reported, the cache keeps only 101 and only the
        // first add was pushed.
        assertEquals(LibraryList.Favorites, vm.libraryLimitReached)
        assertEquals(setOf("101"), cache.loadFavoriteIds("p1"))
        assertEquals(listOf("101" to true), pushed)

        // Removing stays possible at the limit, and frees the place.
        vm.toggleFavorite("101")
        vm.toggleFavorite("103")
        assertEquals(setOf("103"), vm.favoriteIds)
        assertEquals(listOf("101" to true, "101" to false, "103" to true), pushed)
    }
}
