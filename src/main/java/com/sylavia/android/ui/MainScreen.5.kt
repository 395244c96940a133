package com.sylavia.android.ui

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.presentation.MainViewModel

@Composable
fun ChannelGrid(
    groups: List<LiveChannelGroup>,
    viewModel: MainViewModel,
    actions: ContentActions,
    categoryId: String? = null
) {
    // Group ids serve as lazy grid keys, so they must be unique within the list; a duplicate key
    // makes the grid throw.
    AdaptiveGrid(
        list = groups,
        span = 0.dp,
        key = { it.id },
        fixedCells = GridCells.Fixed(2)
    ) {
        ChannelCellFor(group = it, vm = viewModel, actions = actions, categoryId = categoryId)
    }
}

@Composable
private fun ChannelCellFor(
    group: LiveChannelGroup,
    vm: MainViewModel,
    actions: ContentActions,
    categoryId: String? = null,
    selected: Boolean = false,
    compactMetadata: Boolean = false
) {
    // The variant is picked once here and reused by the EPG, favorite and play callbacks, so all
    // of them act on the displayed channel.
    val shown = vm.liveVariantToShow(group, categoryId, selected)
    ChannelCell(
        channel = shown.channel,
        title = group.title,
        subtitle = group.version,
        isFavorite = vm.isFavorite(group),
        epgNow = vm.liveGroupEPG(group, shown),
        onShowEPG = remember(vm, group, shown) {
            { vm.loadShortEPG(group, shown) }
        },
        // With compactMetadata the favorite action opens the context menu instead.
        onToggleFavorite = remember(vm, actions, group, shown, compactMetadata) {
            {
                if (compactMetadata) actions.openMenu(ContentMenuTarget.Live(group, shown))
                else vm.toggleFavorite(group, shown)
            }
        },
        onPlay = remember(actions, group, shown) { { actions.playLive(group, shown) } }
    )
}

@Composable
fun VODPoster(
    group: VODGroup,
    viewModel: MainViewModel,
    actions: ContentActions,
    selected: Boolean = false
) {
    val primary = group.primary.channel
    // Favorite state is read across every variant's id, so the poster shows as favorite whichever
    // variant was saved.
    val ids = group.variants.map { it.channel.id }
    // ids is rebuilt on each composition, but remember compares keys with equals, so an equal list
    // keeps the cached lambda.
    PosterCell(
        title = group.title,
        imageURL = primary.logoURL,
        isFavorite = viewModel.isFavorite(ids),
        onOpen = remember(actions, group) { { actions.openVOD(group) } },
        onToggleFavorite = remember(selected, actions, group, viewModel, ids, primary) {
            {
                // While selected, the favorite action opens the group's context menu instead of
                // toggling.
                if (selected) actions.openMenu(ContentMenuTarget.Vod(group))
                else viewModel.toggleFavorite(ids, primary.id)
            }
        },
        languageCount = group.languages.size,
        progressFraction = viewModel.watchProgressFraction(group)
    )
}

@Composable
fun SeriesPoster(
    group: SeriesGroup,
    viewModel: MainViewModel,
    actions: ContentActions,
    selected: Boolean = false
) {
    val primary = group.primary.series
    val ids = group.variants.map { it.series.id }
    PosterCell(
        title = group.title,
        imageURL = primary.coverURL,
        isFavorite = viewModel.isFavorite(ids),
        onOpen = remember(actions, group) { { actions.openSeries(group) } },
        onToggleFavorite = remember(selected, actions, group, viewModel, ids, primary) {
            {
                if (selected) actions.openMenu(ContentMenuTarget.Series(group))
                else viewModel.toggleFavorite(ids, primary.id)
            }
        },
        languageCount = group.languages.size
    )
}
