/*
 * Shows the videos in a horizontally scrolling row with 12 dp gaps and 4 dp top padding, emitting
 * one item per list entry.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.sylavia.core.network.TMDBVideo
import com.sylavia.presentation.i18n.Strings

@Composable
internal fun VideosRow(
    videos: List<TMDBVideo>,
    strings: Strings,
) {
    androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(top = 4.dp)) {
        // Each item is keyed by its video's key so Compose can keep item state when the list
        // changes; LazyRow does not accept two entries with the same key.
        items(videos.size, key = { videos[it].key }) {
            // VideosRowItem receives the whole list and is then invoked with the item scope and
            // the index.
            VideosRowItem(videos)(this, it)
        }
    }
}
