/*
 * Renders one live-channel search result row for the group at an index, using the view model to
 * choose which channel variant to show.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.presentation.MainViewModel

class LiveChannelResultItem(
    private val items: List<LiveChannelGroup>,
    private val viewModel: MainViewModel,
    private val categoryNames: Map<String, String>,
    private val onDismiss: () -> Unit,
    private val actions: ContentActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // The chosen variant supplies both the subtitle's category and the logo, and is the same
        // variant handed to playback.
        val variant = viewModel.liveVariantToShow(group)
        val version = group.version
        // The channel version, when known, is appended to the shown title.
        val title = if (version == null) {
            group.title
        } else {
            "${group.title} · $version"
        }
        // A category id missing from the names map gives an empty subtitle instead of failing.
        ResultRow(
            title = title,
            subtitle = categoryNames[variant.channel.categoryId].orEmpty(),
            imageUrl = variant.channel.logoURL,
            onClick = fun () {
                // The dismiss callback runs first, then playback starts for this group and
                // variant.
                onDismiss()
                actions.playLive(group, variant)
            }
            ,
        )
    }
}
