/*
 * Builds the lazy-list item for the top-rated movies rail, taking its groups from the view model's
 * hubTopRatedVOD and drawing each with TopRatedMoviePosterContent.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.Strings

internal class TopRatedMoviesRailItem(
    private val strings: Strings,
    private val viewModel: MainViewModel,
    private val actions: ContentActions,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * The groups are read from the view model each time this item composes, and Rail receives each
     * group's id as its key.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) = Rail(
        title = strings.topRatedMovies,
        items = viewModel.hubTopRatedVOD,
        key = { it.id },
        item = TopRatedMoviePosterContent(viewModel, actions),
    )
}
