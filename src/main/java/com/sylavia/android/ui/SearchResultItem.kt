/*
 * Draws the search-result row at a list index, with the group's title, category name and channel
 * logo, and a click that opens it.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.sylavia.core.catalog.VODGroup

class SearchResultItem(
    private val items: List<VODGroup>,
    private val categoryNames: Map<String, String>,
    private val onDismiss: () -> Unit,
    private val actions: ContentActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // An unknown category id gives an empty label.
        val categoryName = categoryNames[group.categoryId].orEmpty()
        // Kept across recompositions until onDismiss, actions or group changes.
        val onClick = remember(onDismiss, actions, group) {
            OpenVodClick(onDismiss, actions, group)
        }
        ResultRow(group.title, categoryName, group.primary.channel.logoURL, onClick)
    }
}
