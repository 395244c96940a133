/*
 * Builds the lazy-list item for the top-rated series rail, taking its groups from the view model's
 * hubTopRatedSeries and drawing each with TopRatedSeriesPosterContent.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.Strings

internal class TopRatedSeriesRailItem(
    private val strings: Strings,
    private val viewModel: MainViewModel,
    private val actions: ContentActions,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * The groups are read from the view model each time this item composes, and Rail receives each
     * series' id as its key.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) = Rail(
        title = strings.topRatedSeries,
        items = viewModel.hubTopRatedSeries,
        key = { it.id },
        item = TopRatedSeriesPosterContent(viewModel, actions),
    )
}
