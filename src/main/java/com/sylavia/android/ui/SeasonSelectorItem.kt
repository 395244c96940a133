/*
 * Draws one season label as a pill in a lazy selector row. An item counts as selected only when
 * its own index equals selectedIndex. Selection changes the font, text colour, background and
 * border. Unselected pills keep a transparent background and a 1dp transparent border, so the pill
 * keeps the same size either way. A tap reports the position index to onSelect, not the season
 * number.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.i18n.Strings

@Composable
internal fun LazyItemScope.SeasonSelectorItem(
    selectedIndex: Int,
    strings: Strings,
    seasons: List<Int>,
    onSelect: (Int) -> Unit,
    index: Int
) {
    val selected = index == selectedIndex
    val interaction = rememberDSInteraction()
    // seasons holds season numbers. For example, with seasons = [1, 2, 5] and index 2, the label
    // comes from strings.season(5).
    val s = seasons[index]
    DSText(
        text = strings.season(s),
        style = if (selected) DSFont.bodyMedium else DSFont.footnote,
        color = if (selected) DSColor.textPrimary else DSColor.textQuaternary,
        modifier = Modifier.clip(CircleShape)
            .background(if (selected) DSColor.surfaceCard else Color.Transparent)
            .border(1.dp, if (selected) DSColor.borderMedium else Color.Transparent, CircleShape)
            .dsClickable(interaction.source) { onSelect(index) }
            .padding(horizontal = 14.dp, vertical = 8.dp)
    )
}
