package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.i18n.LocalStrings

private val barHeight = 62.dp
private val searchDiameter = 54.dp
private val notchGap = 6.dp       // gap between the search button and the edge of the notch
/** Offset of the search button from the top of the footer. */
private val searchSink = 14.dp

/**
 * Bottom tab bar with a central "notch": Movies and Series sit to the left of
 * the hole, TV and More to the right, and the Search button is a separate
 * circle nestled into the notch. The whole footer is inset above the
 * navigation bar.
 */
@Composable
fun NotchTabBar(selectedIndex: Int, onSelect: (Int) -> Unit, onSearch: () -> Unit) {
    val strings = LocalStrings.current
    // With the 54 dp button and 6 dp gap the notch radius is 27 + 6 = 33 dp, so the notch is 66 dp
    // wide, matching the spacer between the tab pairs.
    val notchRadius = searchDiameter / 2f + notchGap
    val shape = NotchTabBarShape(notchRadius, barHeight / 2f)

    // The height is set after the inset and bottom padding, so it applies inside them: 27 + 62 -
    // 14 = 75 dp. The bar fills 13..75 dp and the search button 14..68 dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(start = 22.dp, end = 22.dp, bottom = 6.dp)
            .height(searchDiameter / 2f + barHeight - searchSink),
    ) {
        // the bar itself, pinned to the bottom, with the notch cut into its top
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(barHeight)
                .clip(shape)
                .background(DSColor.surfaceInput)
                .border(1.dp, DSColor.borderSubtle, shape),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tabs are laid out in the order 1, 2, 0, 3, so onSelect gets the tab's index, not its
            // position; index 0 is TV, in the third slot.
            TabButton(1, selectedIndex, strings.movies, ZoltIcons.film, onSelect)
            TabButton(2, selectedIndex, strings.series, ZoltIcons.playRectangleOnRectangle, onSelect)
            // leaves room for the search button sitting in the notch
            Spacer(Modifier.width(notchGap * 2f + searchDiameter))
            TabButton(0, selectedIndex, "TV", ZoltIcons.tv, onSelect)
            TabButton(3, selectedIndex, strings.moreTab, ZoltIcons.ellipsisCircle, onSelect)
        }
        // the Search button sits in the notch
        val ix = rememberDSInteraction()
        // The shadow comes before the clip so the clipping does not cut off the glow around the
        // circle.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .padding(top = searchSink)
                .size(searchDiameter)
                .shadow(
                    elevation = 10.dp,
                    shape = CircleShape,
                    ambientColor = DSColor.accentStart.copy(alpha = 0.35f),
                    spotColor = DSColor.accentStart.copy(alpha = 0.35f),
                )
                .clip(CircleShape)
                .background(DSColor.accentStart)
                .dsClickable(ix.source, onClick = onSearch),
            contentAlignment = Alignment.Center,
        ) { DSIcon(ZoltIcons.magnifyingGlass, 20.dp, DSColor.accentForeground) }
    }
}

/**
 * Its weight of 1 makes the four tabs share equally the width left after the central spacer.
 */
@Composable
private fun RowScope.TabButton(
    index: Int, selected: Int, label: String, icon: ImageVector,
    onSelect: (Int) -> Unit,
) {
    val ix = rememberDSInteraction()
    val sel = index == selected
    // The icon and the label use the same tint, so both change together when the tab is selected.
    val tint = if (sel) DSColor.accentStart else DSColor.textTertiary
    Column(
        Modifier
            .weight(1f)
            .height(barHeight)
            .dsClickable(ix.source) { onSelect(index) },
        verticalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DSIcon(icon, 18.dp, tint)
        DSText(label, font = DSFont.caption2, color = tint, maxLines = 1)
    }
}
