/*
 * Draws the episode card for one lazy-list row, chosen by index, with its highest resume progress.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.core.model.Episode
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.SeriesDetailViewModel

internal class SeriesEpisodeItem(
    private val items: List<Episode>,
    private val viewModel: SeriesDetailViewModel,
    private val main: MainViewModel,
    private val play: (Episode) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val ep = items[index]
        val qualities = viewModel.qualitiesOf(ep)
        // Progress comes from each quality's content id, or from the episode id if qualities is
        // null, and the largest known fraction wins: 0.3 and 0.7 give 0.7, and none known gives
        // null.
        val contentIds = qualities?.map { q -> q.contentId } ?: listOf(ep.id)
        val fraction = contentIds.mapNotNull { main.watchProgressFraction(it) }.maxOrNull()
        EpisodeCard(
            episode = ep,
            resume = fraction,
            onClick = { play(ep) },
        )
    }
}
