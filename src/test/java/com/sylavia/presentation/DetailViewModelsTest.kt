/*
 * Drives the movie and series detail view models against local IPTV and TMDB servers started once
 * for the class, checking which variant each picks, what its load step fills in and what it hands
 * to playback. Each test builds an Xtream client for the IPTV server's account, reads its catalog,
 * groups two variants of one title by hand, runs the view model's load and then asserts on its
 * derived fields.
 */
package com.sylavia.presentation

import android.app.Application
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.SeriesVariant
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.catalog.VODVariant
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.network.createHttpClient
import com.sylavia.core.network.xtreamClient
import com.sylavia.stubs.IptvStub
import com.sylavia.stubs.TmdbStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * The movie and series detail view models loading from the IPTV and TMDB stand-ins. Under
 * Robolectric like the player test, so the stand-ins' coroutines never probe android.os.Build
 * outside the sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DetailViewModelsTest {

    companion object {
        private lateinit var iptv: IptvStub
        private lateinit var tmdb: TmdbStub

        /**
         * Runs once before any test: both servers are started and the TMDB base and image
         * addresses are published as system properties, so every test in the class reads from
         * these local servers.
         */
        @BeforeClass @JvmStatic
        fun start() {
            iptv = IptvStub(File("stubs/data/iptv/catalog.json")).start()
            tmdb = TmdbStub(File("stubs/data/tmdb/tmdb.json")).start()
            System.setProperty("zolt.tmdb.url", tmdb.baseUrl)
            System.setProperty("zolt.tmdb.imageUrl", tmdb.imageBaseUrl)
        }

        @AfterClass @JvmStatic
        fun stop() {
            iptv.stop()
            tmdb.stop()
        }
    }

    @get:Rule val folder = TemporaryFolder()
    private val http = createHttpClient()
    /**
     * Built on first use from the host, port and credentials of the IPTV server that start()
     * launched.
     */
    private val account by lazy { Account(AccountType.Xtream, "127.0.0.1", iptv.port, iptv.username, iptv.password) }
    /**
     * The !! makes a null client fail the test at once with a NullPointerException.
     */
    private val client by lazy { xtreamClient(account, null, http)!! }

    @Test
    fun movieOpensOnTheResumedVersionAndLoadsItsDetails() = runBlocking {
        // Keyed by id so the group below can pick 201 and 202 directly; getValue throws if the
        // catalog lacks either.
        val movies = client.vodItems().associateBy { it.id }
        val group = VODGroup(
            "harbor", "The Silent Harbor",
            listOf(VODVariant(movies.getValue("201"), "EN", "EN", null, 0), VODVariant(movies.getValue("202"), "FR", "FR", null, 0)),
        )
        val cache = CacheManager(JvmFileStorage(folder.root))
        // A 42-second bookmark for 202 under profile P1, so the FR variant has a resume even
        // though EN is the preferred language and would otherwise pick 201.
        cache.saveBookmark("202", 42.0, "P1")
        val vm = VODDetailViewModel(group, account, "P1", cache, http, { null }, preferredLanguages = listOf("EN"))
        // A saved resume beats the preferred language.
        assertEquals("202", vm.selectedVariant.id)
        // load fetches the details over HTTP; runBlocking waits for it, so the asserts below see
        // its results.
        vm.load()
        assertEquals("Un gardien de phare trouve un navire absent des cartes.", vm.details?.plot)
        // 202 has only an IMDb id: TMDB finds the movie through it.
        assertEquals("Ada Brenner", vm.displayDirector)
        // 42.0 seconds is shown as 0:42, minutes then two-digit seconds.
        assertEquals("0:42", vm.resumeTime)
    }

    @Test
    fun seriesLoadsEpisodesAndPlaysTheQualityWithAResume() = runBlocking {
        val series = client.seriesList().associateBy { it.id }
        val group = SeriesGroup(
            "glass", "Glass City",
            listOf(SeriesVariant(series.getValue("301"), "EN", "EN", "HD", 0), SeriesVariant(series.getValue("302"), "EN", "EN", "SD", 1)),
        )
        // resumePosition answers 42.0 only for episode 3111 and null for every other id, which
        // makes the SD copy of S1 E1 the only resumed one.
        val vm = SeriesDetailViewModel(group, account, http, { null }, resumePosition = { if (it == "3111") 42.0 else null })
        vm.load()
        // Episodes of the HD and SD series are merged into seasons 1 and 2.
        assertEquals(listOf(1, 2), vm.seasons)
        assertEquals("Noor Haddad, Ivo Lind", vm.displayCreator)

        // The request for the first episode under profile P1 carries both quality copies and the
        // whole episode list.
        val request = vm.playRequest(vm.episodes.first(), "P1")
        // S1 E1 exists in both qualities; the SD copy holds the resume position, so it is played.
        assertEquals(listOf("3011", "3111"), request.qualityVariants?.map { it.contentId })
        assertEquals("3111", request.contentId)
        // All three episodes travel with the request.
        assertEquals(3, request.seriesEpisodes?.size)
    }
}
