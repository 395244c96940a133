/*
 * Draws one recommended-movie tile in a lazy row: a clickable column 110dp wide, holding a rounded
 * 2:3 poster above a caption title. The movie is taken from the passed list by index, so the index
 * must lie within the list's bounds or the lookup throws. A tap anywhere in the column calls
 * onSelect with that movie.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sylavia.core.network.TMDBRecommendedMovie
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.components.DSPosterPlaceholder
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction

@Composable
internal fun LazyItemScope.RecommendationsRowItem(
    items: List<TMDBRecommendedMovie>,
    onSelect: (TMDBRecommendedMovie) -> Unit,
    index: Int
) {
    val m = items[index]
    val interaction = rememberDSInteraction()
    Column(
        modifier = Modifier.width(110.dp)
            .dsClickable(interaction.source) { onSelect(m) },
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Poster area with a 2:3 aspect ratio
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(DSRadius.card)),
            contentAlignment = Alignment.TopStart
        ) {
            // The box above is 110dp wide and, at 2:3, 165dp tall. The image fills it and is
            // requested at a 300px target size, and the fallback lambda draws a placeholder built
            // from the title.
            DSRemoteImage(
                url = m.posterURL,
                modifier = Modifier.fillMaxSize(),
                targetSizePx = 300,
                fallback = { DSPosterPlaceholder(title = m.title) }
            )
        }
        // Titles longer than two lines are cut off with an ellipsis, so the caption never grows
        // past two lines.
        DSText(text = m.title, style = DSFont.caption,
            color = DSColor.textSecondary, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
