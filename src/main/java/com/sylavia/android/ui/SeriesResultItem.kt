/*
 * Renders one series search result row for the group at an index, with its category name as
 * subtitle, or empty when the id is unknown, and the primary entry's cover.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.SeriesGroup

class SeriesResultItem(
    private val items: List<SeriesGroup>,
    private val categoryNames: Map<String, String>,
    private val onDismiss: () -> Unit,
    private val actions: ContentActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        ResultRow(
            title = group.title,
            subtitle = categoryNames[group.categoryId].orEmpty(),
            imageUrl = group.primary.series.coverURL,
            onClick = fun () {
                // The dismiss callback runs before the series group is opened.
                onDismiss()
                actions.openSeries(group)
            }
            ,
        )
    }
}
