/*
 * Renders one clickable video card for a lazy row, taken by index from a shared list of TMDBVideo
 * items. Tapping the card builds a YouTube watch URL from the video's key and passes it to
 * openExternalUrl, which launches only https links. The thumbnail fills a rounded box with a
 * centred play icon drawn over it, and the name sits below, clipped to two lines.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.sylavia.core.network.TMDBVideo
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction

/** One card of the videos row: YouTube thumbnail with a play icon, and the video name below. */
internal class VideosRowItem(private val items: List<TMDBVideo>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val video = items[index]
        val ix = rememberDSInteraction()
        // Keyed on video, so the click lambda is rebuilt only when the item at this index changes,
        // not on every recomposition.
        val onOpen = remember(video) { { openExternalUrl("https://www.youtube.com/watch?v=${video.key}") } }
        Column(
            Modifier
                .width(220.dp)
                .dsClickable(ix.source, onClick = onOpen),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Same 220dp width as the column, so the thumbnail spans the card; the clip rounds the
            // image and the icon alike.
            Box(
                Modifier
                    .size(width = 220.dp, height = 124.dp)
                    .clip(RoundedCornerShape(DSRadius.card)),
                contentAlignment = Alignment.TopStart,
            ) {
                DSRemoteImage(
                    url = video.thumbnailURL,
                    modifier = Modifier.fillMaxSize(),
                    500,
                ) {
                    Box(Modifier.fillMaxSize())
                }
                // Declared after the image so it paints on top; align overrides the box's TopStart
                // alignment to centre it.
                DSIcon(
                    icon = ZoltIcons.playCircleFill,
                    size = 34.dp,
                    color = Color.White.copy(alpha = 0.9f),
                    modifier = Modifier.align(Alignment.Center),
                )
            }
            DSText(
                video.name,
                font = DSFont.caption,
                color = DSColor.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
