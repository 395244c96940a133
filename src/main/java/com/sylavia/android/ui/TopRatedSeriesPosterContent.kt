/*
 * Adapts SeriesPoster into a composable (SeriesGroup) -> Unit value, which TopRatedSeriesRailItem
 * passes to Rail to draw each top-rated series.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.presentation.MainViewModel

internal class TopRatedSeriesPosterContent(
    private val viewModel: MainViewModel,
    private val actions: ContentActions,
) : @Composable (SeriesGroup) -> Unit {
    @Composable
    override fun invoke(group: SeriesGroup) = SeriesPoster(group, viewModel, actions)
}
