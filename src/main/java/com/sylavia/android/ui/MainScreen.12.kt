package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavia.core.model.WatchProgress
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings

@Composable private fun ContinueWatchingContent(
    viewModel: MainViewModel,
    actions: ContentActions
) {
    val strings = LocalStrings.current
    // Keyed on Unit, so this runs once per entry into composition, not on recomposition; it sits
    // before the empty check so it runs even with no entries.
    LaunchedEffect(Unit) {
        viewModel.fillMissingEpisodeNumbers()
    }

    val entries = viewModel.continueWatchingEntries
    if (entries.isEmpty()) {
        EmptyState(
            strings.emptyContinueTitle,
            ZoltIcons.playCircle,
            strings.emptyContinueText
        )
        return@ContinueWatchingContent
    }

    // Entries with a seriesId count as series, the rest as movies; movies are laid out first
    // below.
    val (series, movies) = entries.partition { it.seriesId != null }
    val cell: @Composable (WatchProgress) -> Unit = { item ->
        ContinueWatchingCell(
            progress = item,
            onPlay = {
                // Movies open their VOD detail when a matching variant exists; everything else resumes directly.
                val vod = if (item.seriesId != null) null else {
                    // The first group with any variant whose channel id matches wins; with no
                    // match, the movie resumes directly.
                    viewModel.vodGroups.firstOrNull { g -> g.variants.any { it.channel.id == item.id } }
                }
                if (vod != null) actions.openVOD(vod) else actions.resume(item)
            },
            onMenu = { actions.openMenu(ContentMenuTarget.Progress(item)) }
        )
    }
    // Padding after verticalScroll sits inside the scrolled content, so the bottom gap scrolls
    // with it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (movies.isNotEmpty()) {
            SectionHeader(strings.movies)
            PosterWrapGrid(items = movies, content = cell)
        }
        if (series.isNotEmpty()) {
            SectionHeader(strings.series)
            PosterWrapGrid(items = series, content = cell)
        }
    }
}
