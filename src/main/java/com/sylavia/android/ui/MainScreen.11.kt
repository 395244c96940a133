package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavia.core.catalog.ContentGrouper
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings

// Watch-later section: groups saved movies and series into poster grids,
// or shows an empty state when nothing is saved.
@Composable
private fun WatchLaterContent(viewModel: MainViewModel, actions: ContentActions) {
    val S = LocalStrings.current
    val watchLaterIds = viewModel.watchLaterIds
    val vodChannels = viewModel.vodChannels
    // Keyed on ids and channels, so the grouping reruns only when either changes and is reused
    // across recompositions.
    val wlVod = remember(watchLaterIds, vodChannels) {
        ContentGrouper.groupVOD(viewModel.vodChannels.filter { viewModel.isWatchLater(it.id) })
    }
    val watchLaterIds2 = viewModel.watchLaterIds
    val seriesList = viewModel.series
    // Series follow the same rule: they are regrouped only when the ids or the series list change.
    val wlSeries = remember(watchLaterIds2, seriesList) {
        ContentGrouper.groupSeries(viewModel.series.filter { viewModel.isWatchLater(it.id) })
    }
    // The empty state needs both groups empty; returning early skips the scrolling column.
    if (wlVod.isEmpty() && wlSeries.isEmpty()) {
        EmptyState(S.emptyWatchLaterTitle, ZoltIcons.clock, S.emptyWatchLaterText)
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Headers appear only beside non-empty grids, so a movies-only list shows one section.
        if (wlVod.isNotEmpty()) {
            SectionHeader(S.movies)
            PosterWrapGrid(wlVod) { VODPoster(it, viewModel, actions, true) }
        }
        if (wlSeries.isNotEmpty()) {
            SectionHeader(S.series)
            PosterWrapGrid(wlSeries) { SeriesPoster(it, viewModel, actions, true) }
        }
    }
}
