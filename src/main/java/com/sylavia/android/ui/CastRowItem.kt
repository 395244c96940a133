/*
 * Draws one cast member tile for a lazy row, picking the member by index from the list held at
 * construction. Each tile is a fixed-width column with a circular portrait on top, then the
 * member's name, then the character name when one is present.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sylavia.core.network.TMDBCastMember
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.DSText

internal class CastRowItem(
    private val items: List<TMDBCastMember>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws, so callers must pass indices within the list given at
        // construction.
        val member = items[index]

        Column(
            modifier = Modifier.width(78.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The clip comes before the background, so the card colour and the image both fill a
            // circle rather than a square.
            Box(
                modifier =
                    Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(DSColor.surfaceCard),
                contentAlignment = Alignment.Center,
            ) {
                // The image fills the 64dp circle. The trailing lambda draws the name's initials
                // in faint white over the card colour.
                DSRemoteImage(member.profileURL, Modifier.fillMaxSize(), 160) {
                    // Shown while the profile picture is missing or loading.
                    DSText(
                        initials(member.name),
                        style = DSFont.mono,
                        color = Color.White.copy(alpha = 0.35f),
                    )
                }
            }
            // The name and the character are each capped at one line, so long names cannot make a
            // tile taller.
            DSText(member.name, style = DSFont.caption, color = DSColor.textSecondary, maxLines = 1)
            // Copying to a local lets the null check smart-cast it for DSText. When it is null,
            // the tile shows only the name.
            val character = member.character
            if (character != null) {
                DSText(character, style = DSFont.caption2, color = DSColor.textQuaternary, maxLines = 1)
            }
        }
    }
}
