/*
 * Draws one lazy-list row for the category at the given index by asking the view model for that
 * category's series previews and, only when some exist, passing them to a Rail titled with the
 * category name.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.sylavia.core.model.Category
import com.sylavia.presentation.MainViewModel

class ContentHubSeriesItem(
    private val items: List<Category>,
    private val viewModel: MainViewModel,
    private val onSeeAllCategory: (String) -> Unit,
    private val actions: ContentActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        val previews = viewModel.hubCategoryPreviewSeries(category.id)
        // Categories without previews get no rail
        if (previews.isNotEmpty()) {
            Rail(
                title = category.name,
                items = previews,
                key = remember { seriesIdSelector },
                onSeeAll = remember(onSeeAllCategory, category) { SeeAllCategoryAction(onSeeAllCategory, category) },
                item = RecentSeriesPosterContent(viewModel, actions),
            )
        }
    }
}
