/*
 * Renders one info chip for a lazy row: the string at the given index, shown as single-line
 * footnote text inside a pill. The pill comes from modifier order. The clip and background fill a
 * circle shape, and the border traces that same shape. Padding comes last, so it sits inside the
 * border around the text.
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
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSText

internal class InfoSectionItem(
    private val items: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        DSText(
            s,
            style = DSFont.footnote,
            color = DSColor.textSecondary,
            maxLines = 1,
            modifier =
                Modifier
                    .clip(CircleShape)
                    .background(DSColor.surfaceCard)
                    .border(1.dp, DSColor.borderMedium, CircleShape)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
        )
    }
}
