package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavia.core.catalog.ContentGrouper
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings

/** Favorites section: mixed live (grid), VOD (poster grid) and series. */
@Composable
private fun FavoritesContent(viewModel: MainViewModel, actions: ContentActions) {
    val s = LocalStrings.current
    // Keyed on favoriteIds and the source list, so toggling a favorite or reloading channels
    // rebuilds this filtered list; other recompositions reuse it.
    val favLive = remember(viewModel.favoriteIds, viewModel.liveGroups) {
        viewModel.liveGroups.filter { viewModel.isFavorite(it) }
    }
    val favVod = remember(viewModel.favoriteIds, viewModel.vodChannels) {
        // Filtering happens before grouping, so the groups hold only favorite titles.
        ContentGrouper.groupVOD(viewModel.vodChannels.filter { viewModel.isFavorite(it.id) })
    }
    val favSeries = remember(viewModel.favoriteIds, viewModel.series) {
        ContentGrouper.groupSeries(viewModel.series.filter { viewModel.isFavorite(it.id) })
    }
    // The empty state shows only when all three lists are empty; otherwise the column shows just
    // the non-empty sections.
    if (favLive.isEmpty() && favVod.isEmpty() && favSeries.isEmpty()) {
        EmptyState(s.emptyFavoritesTitle, ZoltIcons.star, s.emptyFavoritesText)
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each header is emitted only with its grid, so an empty category leaves no orphan title.
        if (favLive.isNotEmpty()) {
            SectionHeader(s.channels)
            StaticAdaptiveGrid(favLive, 0.dp, 2) {
                ChannelCellFor(it, viewModel, actions, null, true, true)
            }
        }
        if (favVod.isNotEmpty()) {
            SectionHeader(s.movies)
            PosterWrapGrid(favVod) { VODPoster(it, viewModel, actions, true) }
        }
        if (favSeries.isNotEmpty()) {
            SectionHeader(s.series)
            PosterWrapGrid(favSeries) { SeriesPoster(it, viewModel, actions, true) }
        }
    }
}
