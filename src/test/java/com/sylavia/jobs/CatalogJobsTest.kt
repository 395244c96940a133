package com.sylavia.jobs

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.sylavia.AppHarness
import com.sylavia.android.MainActivity
import com.sylavia.presentation.i18n.StringsEn
import com.sylavia.stubs.ShadowGmsBarcodeScanning
import java.time.LocalTime
import java.time.ZoneOffset
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 5-8 of issue 13: Live TV, the Movies and Series hubs, movie and series details. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", shadows = [ShadowGmsBarcodeScanning::class])
class CatalogJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubs() {
            AppHarness.start()
        }
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(startRule()).around(compose)

    @Test
    @Start(source = true, profile = true)
    fun liveTvCategoryLanguageAndEpg() {
        // EPG now on News 24: the sample schedule's programme running at this UTC hour.
        val hour = LocalTime.now(ZoneOffset.UTC).hour
        val now = listOf(0 to "Night Desk", 6 to "Morning Briefing", 12 to "Midday Report", 18 to "Evening News").last { it.first <= hour }.second
        compose.awaitText(now)

        compose.tap(StringsEn.allChannels)
        compose.tap("Sport & Kids")
        compose.awaitText("Kids Zone", substring = true)
        compose.awaitGone("News 24", substring = true)

        compose.tapIcon(StringsEn.liveTv, before = true)
        compose.awaitText(StringsEn.languageTitle)
        compose.tap(StringsEn.allLanguages)
        compose.awaitGone(StringsEn.languageTitle)
        compose.awaitText("Kids Zone", substring = true)
    }

    @Test
    @Start(source = true, profile = true)
    fun movieAndSeriesHubs() {
        compose.tab(StringsEn.movies)
        compose.awaitText(StringsEn.recentlyAddedMovies)
        compose.awaitText(StringsEn.trendingNow)
        compose.awaitText(StringsEn.topRatedMovies)
        compose.scrollTo("Comedy")
        // The first category rail's "See all": the Drama grid.
        compose.tap(StringsEn.seeAll)
        compose.awaitGone(StringsEn.catalogHome)
        compose.awaitText("Drama")
        compose.awaitText("EN - The Silent Harbor (2019)")
        compose.awaitGone("Paper Moons (2021)")

        compose.tab(StringsEn.series)
        compose.awaitText(StringsEn.recentlyAddedSeries)
        compose.scrollTo(StringsEn.seeAll)
        compose.tap(StringsEn.seeAll)
        compose.awaitGone(StringsEn.catalogHome)
        compose.awaitText("EN - Glass City")
        compose.awaitText("The Orchard")
    }

    @Test
    @Start(source = true, profile = true)
    fun movieDetailWithTmdbFavoriteAndWatchLater() {
        compose.tab(StringsEn.movies)
        compose.tap("The Silent Harbor", substring = true)
        // From TMDB only: the cast's character names and the recommendations.
        compose.awaitText("Elin Voss")
        compose.awaitText("Quiet Storm")
        compose.tap(StringsEn.addToFavorites)
        compose.awaitText(StringsEn.inFavorites)
        compose.tap(StringsEn.watchLater)
        compose.awaitText(StringsEn.inWatchLater)
        compose.tap(StringsEn.inFavorites)
        compose.awaitText(StringsEn.addToFavorites)
    }

    @Test
    @Start(source = true, profile = true)
    fun seriesDetailSeasonsEpisodesAndPlay() {
        compose.tab(StringsEn.series)
        compose.tap("EN - Glass City")
        compose.awaitText(StringsEn.season(1))
        compose.awaitText("First Light")
        compose.tap(StringsEn.season(2))
        compose.awaitText("Shatter")
        compose.awaitGone("First Light")
        compose.tap("Shatter")
        // The player opens on that episode.
        compose.awaitText(StringsEn.playerOptions)
        compose.awaitText("S2 E1")
    }
}
