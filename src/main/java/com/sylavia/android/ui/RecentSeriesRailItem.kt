/*
 * Builds the lazy-list item showing a rail titled with the localized recently-added-series text,
 * drawing each series with RecentSeriesPosterContent.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.Strings

internal class RecentSeriesRailItem(
    private val strings: Strings,
    private val recent: List<SeriesGroup>,
    private val viewModel: MainViewModel,
    private val actions: ContentActions,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * The series list is fixed when this object is built, not read from the view model, so showing
     * a new list needs a new instance; Rail receives each series' id as its key.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) = Rail(
        title = strings.recentlyAddedSeries,
        items = recent,
        key = { it.id },
        item = RecentSeriesPosterContent(viewModel, actions),
    )
}
