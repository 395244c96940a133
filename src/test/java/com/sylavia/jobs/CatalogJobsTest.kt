package com.sylavia.jobs

import com.sylavia.presentation.i18n.StringsEn
import java.time.LocalTime
import java.time.ZoneOffset
import org.junit.Test

/** Job tests: Live TV, the Movies and Series hubs, movie and series details. */
class CatalogJobsTest : AppJobs() {
    @Test
    fun liveTvCategoryLanguageAndEpg() {
        // EPG now on News 24: the sample schedule's programme running at this UTC hour.
        val hour = LocalTime.now(ZoneOffset.UTC).hour
        val now = listOf(0 to "Night Desk", 6 to "Morning Briefing", 12 to "Midday Report", 18 to "Evening News").last { it.first <= hour }.second
        awaitText(now)

        tap(StringsEn.allChannels)
        tap("Sport & Kids")
        awaitText("Kids Zone", substring = true)
        awaitGone("News 24", substring = true)

        tapIcon(StringsEn.liveTv, before = true)
        awaitText(StringsEn.languageTitle)
        tap(StringsEn.allLanguages)
        awaitGone(StringsEn.languageTitle)
        awaitText("Kids Zone", substring = true)
    }

    @Test
    fun movieAndSeriesHubs() {
        tab(StringsEn.movies)
        awaitText(StringsEn.recentlyAddedMovies)
        awaitText(StringsEn.trendingNow)
        awaitText(StringsEn.topRatedMovies)
        scrollTo("Comedy")
        // The first category rail's "See all": the Drama grid.
        tap(StringsEn.seeAll)
        awaitGone(StringsEn.catalogHome)
        awaitText("Drama")
        awaitText("EN - The Silent Harbor (2019)")
        awaitGone("Paper Moons (2021)")

        tab(StringsEn.series)
        awaitText(StringsEn.recentlyAddedSeries)
        scrollTo(StringsEn.seeAll)
        tap(StringsEn.seeAll)
        awaitGone(StringsEn.catalogHome)
        awaitText("EN - Glass City")
        awaitText("The Orchard")
    }

    @Test
    fun movieDetailWithTmdbFavoriteAndWatchLater() {
        tab(StringsEn.movies)
        tap("The Silent Harbor", substring = true)
        // From TMDB only: the cast's character names and the recommendations.
        awaitText("Elin Voss")
        awaitText("Quiet Storm")
        tap(StringsEn.addToFavorites)
        awaitText(StringsEn.inFavorites)
        tap(StringsEn.watchLater)
        awaitText(StringsEn.inWatchLater)
        tap(StringsEn.inFavorites)
        awaitText(StringsEn.addToFavorites)
    }

    @Test
    fun seriesDetailSeasonsEpisodesAndPlay() {
        tab(StringsEn.series)
        tap("EN - Glass City")
        awaitText(StringsEn.season(1))
        awaitText("First Light")
        tap(StringsEn.season(2))
        awaitText("Shatter")
        awaitGone("First Light")
        tap("Shatter")
        // The player opens on that episode.
        awaitText(StringsEn.playerOptions)
        awaitText("S2 E1")
    }
}
