/*
 * Shows a bottom picker sheet over a modal backdrop, listing the options of a PickerSheetSpec as
 * tappable rows. The sheet is anchored to the bottom and holds a grab handle, the spec title and a
 * scrolling list of rows. Tapping a row runs that option's onSelect and then onClose. Tapping the
 * backdrop only calls onClose. LocalOpenPickerSheet carries a callback that opens a sheet for a
 * spec, and its default does nothing.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSModalBackdrop
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction

// MARK: - PickerSheet composable

val LocalOpenPickerSheet = staticCompositionLocalOf<(PickerSheetSpec) -> Unit> { {} }

@Composable
fun PickerSheet(spec: PickerSheetSpec, onClose: () -> Unit) {
    // The backdrop is emitted before the sheet, so the sheet is drawn on top of it.
    DSModalBackdrop(onDismiss = onClose)
    // BoxWithConstraints supplies the available height for the cap below; on an 800dp-tall area
    // the sheet can grow to at most 600dp.
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        val maxH = this.maxHeight
        // Only the top corners are rounded, and the navigation-bar inset padding keeps the last
        // row above the system navigation bar.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = maxH * 0.75f)
                .clip(RoundedCornerShape(DSRadius.modal, DSRadius.modal))
                .background(DSColor.surfaceSidebar)
                .windowInsetsPadding(WindowInsets.navigationBars),
        ) {
            // The small pill is a decorative grab handle with no click handling.
            Box(Modifier.fillMaxWidth().padding(top = 10.dp), contentAlignment = Alignment.Center) {
                Box(Modifier.size(width = 36.dp, height = 4.dp).background(DSColor.borderSubtle, CircleShape))
            }
            DSText(spec.title, Modifier.padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 8.dp), DSFont.sectionTitle)
            // Weight with fill = false lets the list shrink to its content, yet once the options
            // outgrow the 75% cap it takes only the leftover space and scrolls, keeping the handle
            // and title visible.
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f, fill = false),
                contentPadding = PaddingValues(start = 8.dp, end = 8.dp, bottom = 12.dp),
            ) {
                // Each option's count lambda is invoked during composition of its row, and a null
                // lambda yields no count.
                itemsIndexed(spec.options) { _, option ->
                    PickerRow(
                        title = option.title,
                        count = option.count?.invoke(),
                        selected = option.selected,
                        onClick = { option.onSelect(); onClose() },
                    )
                }
            }
        }
    }
}

/**
 * Draws one option row, with its background, title colour and checkmark all driven by selected.
 */
@Composable
private fun PickerRow(title: String, count: Int?, selected: Boolean, onClick: () -> Unit) {
    // Each row remembers its own interaction source, which feeds the click modifier below.
    val interaction = rememberDSInteraction()
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DSRadius.button))
            .background(if (selected) DSColor.navActiveBackground else Color.Transparent)
            .dsClickable(interaction.source, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DSText(
            title,
            Modifier.weight(1f),
            DSFont.bodyMedium,
            color = if (selected) DSColor.accentStart else DSColor.textPrimary,
            maxLines = 1,
        )
        // The count is hidden only when it is null, so a count of zero still shows "0".
        if (count != null) DSText("$count", style = DSFont.footnote, color = DSColor.textTertiary)
        // Only the selected row gets the accent checkmark, matching its accent title colour.
        if (selected) DSIcon(ZoltIcons.checkmark, size = 12f, tint = DSColor.accentStart)
    }
}
