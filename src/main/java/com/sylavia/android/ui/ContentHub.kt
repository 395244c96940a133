/*
 * Renders a vertical list of horizontal poster rails for either movies or series. A spinner shows
 * until the rails are loaded and, on a first visit, the first-screen posters have been prefetched.
 * ContentHub asks MainViewModel to load the rails and uses firstScreenPosterURLs to pick at most
 * 16 posters to warm. It then records a key in the caller-owned shownHubs set, so a later visit
 * with the same type and languages draws at once. Rail and SeeAllCatalogButton lay out each
 * section, and the catalog grids reuse the same poster composables.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.ContentType
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.LocalDSImageLoader
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The prefetch gets at most three seconds; on timeout withTimeoutOrNull returns null and the hub
 * is shown anyway.
 */
private const val HUB_PREFETCH_TIMEOUT_MS = 3000L
/**
 * Only the first 16 filtered categories get rails; the rest are reached through the catalog button
 * at the end.
 */
private const val MAX_CATEGORY_RAILS = 16

/**
 * Every Rail cell is fixed to this width, so posters in all rails line up.
 */
internal val posterWidth = HubPosterWidth

/**
 * Mobile content hub: rails of poster thumbnails. Recently watched → Trending → Top rated →
 * per-category rails → "see all" footer. Rail data comes from [MainViewModel]; this composable
 * only lays the loaded data out.
 */
@Composable
fun ContentHub(
    type: ContentType,
    viewModel: MainViewModel,
    actions: ContentActions,
    shownHubs: MutableSet<String>,
    onSeeAllCategory: (String) -> Unit,
    onSeeAllCatalog: () -> Unit,
) {
    val s = LocalStrings.current
    // categoryCount is a key of the LaunchedEffect below, so the effect runs again when the
    // filtered groups change size, for example when the catalog finishes loading after the first
    // composition.
    val categoryCount = if (type == ContentType.Vod) {
        viewModel.filteredVODGroups.size
    } else {
        viewModel.filteredSeriesGroups.size
    }
    val imageLoader = LocalDSImageLoader.current
    // A hub already shown for this type and language skips the spinner and the poster prefetch.
    val key = "$type-${viewModel.preferredLanguage ?: "*"}-${s.languageCode}"
    // remember(key) gives a fresh flag whenever type or either language changes. Seeding it from
    // shownHubs lets a revisited hub draw its rails on the first frame. For a movie hub with no
    // preferred language and English strings, the key is the type's string form followed by
    // "-*-en".
    val ready = remember(key) { mutableStateOf(key in shownHubs) }
    LaunchedEffect(type, categoryCount, viewModel.preferredLanguage, s.languageCode) {
        // Rails are requested before the prefetch so firstScreenPosterURLs reads the loaded rail
        // lists.
        viewModel.loadHubRails(type)
        if (!ready.value) {
            // Without an image loader nothing is prefetched, and the spinner goes away as soon as
            // the rails are requested.
            if (imageLoader != null) {
                withTimeoutOrNull(HUB_PREFETCH_TIMEOUT_MS) {
                    imageLoader.prefetch(firstScreenPosterURLs(type, viewModel))
                }
            }
        }
        // The key is recorded only when categories exist. A hub first shown while the catalog is
        // empty is therefore not marked done, and it spins and prefetches again when it is next
        // opened.
        if (categoryCount > 0) { shownHubs.add(key) }
        // This runs after a finished or timed-out prefetch alike, so the spinner never outlasts
        // the effect.
        ready.value = true
    }

    if (!ready.value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { DSSpinner(size = 30.dp) }
        // Returning early keeps the rail list out of composition until the flag flips.
        return
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // Movies and series share one order: recent, trending, top rated, category rails, then the
        // catalog button.
        if (type == ContentType.Vod) {
            val recent = viewModel.recentVODGroups
            // An empty rail gets no item at all, so no title is shown without posters.
            if (recent.isNotEmpty()) item {
                Rail(s.recentlyAddedMovies, recent, key = { it.id }) { VODPoster(it, viewModel, actions) }
            }
            if (viewModel.hubTrendingVOD.isNotEmpty()) item {
                Rail(s.trendingNow, viewModel.hubTrendingVOD, key = { it.id }) { VODPoster(it, viewModel, actions) }
            }
            if (viewModel.hubTopRatedVOD.isNotEmpty()) item {
                Rail(s.topRatedMovies, viewModel.hubTopRatedVOD, key = { it.id }) { VODPoster(it, viewModel, actions) }
            }
            val cats = viewModel.filteredCategories(ContentType.Vod).take(MAX_CATEGORY_RAILS)
            // Keying category rails by their id lets the list keep each rail's state when
            // categories are filtered or reordered.
            items(cats, key = { "cat-${it.id}" }) { category ->
                Rail(
                    category.name,
                    viewModel.hubCategoryPreviewVOD(category.id),
                    key = { it.id },
                    onSeeAll = { onSeeAllCategory(category.id) },
                ) { VODPoster(it, viewModel, actions) }
            }
            // The catalog button is always added, even when every rail above is empty.
            item { SeeAllCatalogButton(s.allMovies, onSeeAllCatalog) }
        } else {
            val recent = viewModel.recentSeriesGroups
            if (recent.isNotEmpty()) item {
                Rail(s.recentlyAddedSeries, recent, key = { it.id }) { SeriesPoster(it, viewModel, actions) }
            }
            if (viewModel.hubTrendingSeries.isNotEmpty()) item {
                Rail(s.trendingNow, viewModel.hubTrendingSeries, key = { it.id }) { SeriesPoster(it, viewModel, actions) }
            }
            if (viewModel.hubTopRatedSeries.isNotEmpty()) item {
                Rail(s.topRatedSeries, viewModel.hubTopRatedSeries, key = { it.id }) { SeriesPoster(it, viewModel, actions) }
            }
            val cats = viewModel.filteredCategories(ContentType.Series).take(MAX_CATEGORY_RAILS)
            items(cats, key = { "cat-${it.id}" }) { category ->
                Rail(
                    category.name,
                    viewModel.hubCategoryPreviewSeries(category.id),
                    key = { it.id },
                    onSeeAll = { onSeeAllCategory(category.id) },
                ) { SeriesPoster(it, viewModel, actions) }
            }
            item { SeeAllCatalogButton(s.allSeries, onSeeAllCatalog) }
        }
    }
}

/**
 * Returns the cover URLs of up to four posters from each of the first four non-empty rails, in
 * display order, without nulls or duplicates. Only the first four categories are looked at, so
 * empty rails can leave fewer than four. Example: recent empty, trending 10, top rated 2,
 * categories A with 5 and B with 3. The rails used are trending, top rated, A and B, giving 4 + 2
 * + 4 + 3 = 13 URLs before nulls and duplicates are dropped.
 */
internal fun firstScreenPosterURLs(type: ContentType, viewModel: MainViewModel): List<String> {
    val railURLs = if (type == ContentType.Vod) {
        listOf(
            viewModel.recentVODGroups,
            viewModel.hubTrendingVOD,
            viewModel.hubTopRatedVOD,
        ).map { group -> group.map { it.primary.channel.logoURL } } +
            viewModel.filteredCategories(ContentType.Vod).take(VISIBLE_RAILS).map { category ->
                viewModel.hubCategoryPreviewVOD(category.id).map { it.primary.channel.logoURL }
            }
    } else {
        listOf(
            viewModel.recentSeriesGroups,
            viewModel.hubTrendingSeries,
            viewModel.hubTopRatedSeries,
        ).map { group -> group.map { it.primary.series.coverURL } } +
            viewModel.filteredCategories(ContentType.Series).take(VISIBLE_RAILS).map { category ->
                viewModel.hubCategoryPreviewSeries(category.id).map { it.primary.series.coverURL }
            }
    }
    // Empty rails are dropped before taking four, so they do not use up a slot. Nulls are dropped
    // after taking four per rail, so a rail with missing covers adds fewer URLs.
    return railURLs
        .filter { it.isNotEmpty() }
        .take(VISIBLE_RAILS)
        .flatMap { it.take(VISIBLE_POSTERS_PER_RAIL).filterNotNull() }
        .distinct()
}

private const val VISIBLE_RAILS = 4
private const val VISIBLE_POSTERS_PER_RAIL = 4
private const val POSTER_PIXEL_SIZE = 400

/** Generic poster rail: title (+ optional "see all") + horizontal lazy row. */
@Composable
internal fun <T> Rail(
    title: String,
    items: List<T>,
    key: ((T) -> Any)?,
    onSeeAll: (() -> Unit)? = null,
    item: @Composable (T) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted title takes the remaining width, so "see all" stays at the end of the
            // row and a long title is cut to one line.
            DSText(title, Modifier.weight(1f), DSFont.sectionTitle, maxLines = 1)
            if (onSeeAll != null) {
                // The interaction is remembered only while a see-all handler is given.
                val interaction = rememberDSInteraction()
                DSText(
                    LocalStrings.current.seeAll,
                    Modifier
                        .clip(RoundedCornerShape(DSRadius.button))
                        .dsClickable(interaction.source, onClick = onSeeAll)
                        .padding(start = 8.dp, top = 4.dp, bottom = 4.dp),
                    DSFont.bodyMedium,
                    DSColor.accentStart,
                    maxLines = 1,
                )
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each poster sits in a box of the fixed width, top-start aligned. A null key makes
            // LazyRow fall back to position-based keys.
            items(items, key = key) { Box(Modifier.width(posterWidth), contentAlignment = Alignment.TopStart) { item(it) } }
        }
    }
}

/** Full-width "see all" catalog button. */
@Composable
internal fun SeeAllCatalogButton(label: String, onClick: () -> Unit) {
    val interaction = rememberDSInteraction()
    // The first padding acts as an outer margin. The clip precedes background and click so both
    // follow the rounded corners, and the last padding sits inside the clickable area, enlarging
    // the touch target.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .clip(RoundedCornerShape(DSRadius.card))
            .background(DSColor.surfaceCard)
            .dsClickable(interaction.source, onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) { DSText(label, style = DSFont.bodySemibold) }
}

/** Adaptive poster grid of the given VOD groups. */
@Composable
fun VODCatalogGrid(groups: List<VODGroup>, viewModel: MainViewModel, actions: ContentActions) {
    // The movie and series grids pass the same cell size and spacing, so both catalogs look the
    // same.
    AdaptiveGrid(groups, minCellSize = 110.dp, key = { it.id }, spacing = 14.dp) { g ->
        VODPoster(g, viewModel, actions)
    }
}

/** Catalog grid for series. */
@Composable
fun SeriesCatalogGrid(groups: List<SeriesGroup>, viewModel: MainViewModel, actions: ContentActions) {
    AdaptiveGrid(groups, minCellSize = 110.dp, key = { it.id }, spacing = 14.dp) { g ->
        SeriesPoster(g, viewModel, actions)
    }
}
