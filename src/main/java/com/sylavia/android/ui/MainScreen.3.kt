package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings

@Composable
private fun LiveTab(
    model: MainViewModel,
    actions: ContentActions,
    selectedCategoryId: String?,
    onPickCategory: () -> Unit,
) {
    val strings = LocalStrings.current
    // Falls back to the all-channels label when no category is selected, and also when the
    // selected id no longer matches any loaded category.
    val label = if (selectedCategoryId != null) {
        model.categories.firstOrNull { it.id == selectedCategoryId }?.name ?: strings.allChannels
    } else {
        strings.allChannels
    }

    // Status bar padding keeps the top bar clear of the system bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        TopBar(strings.liveTv, model)

        CategoryButton(
            icon = ZoltIcons.tv,
            label = label,
            onClick = onPickCategory,
        )
        // Keyed by category so each category gets its own grid state.
        key(selectedCategoryId) {
            ChannelGrid(
                if (selectedCategoryId == null) {
                    model.filteredLiveGroups
                } else {
                    model.filteredLiveGroups(selectedCategoryId)
                },
                model,
                actions,
                selectedCategoryId,
            )
        }
    }

}

@Composable
private fun CategoryButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    val interaction = rememberDSInteraction()
    val shape = RoundedCornerShape(DSRadius.button)
    // Order matters: clip comes before background and the click handler, so the fill and touch
    // feedback stay inside the rounded shape. The inner padding comes after dsClickable, so the
    // padded area is tappable too.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.surfaceCard)
            .border(1.dp, DSColor.borderSubtle, shape)
            .dsClickable(interaction.source, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        DSIcon(icon, size = 14.dp, tint = DSColor.accentStart)
        // Weight 1f lets the label take the leftover width, keeping the chevron at the end. Long
        // names stay on one line.
        DSText(
            text = label,
            modifier = Modifier.weight(1f),
            style = DSFont.bodyMedium,
            maxLines = 1,
        )
        // The right-pointing chevron is turned 90 degrees to point down, marking the row as a
        // picker.
        DSIcon(
            ZoltIcons.chevronRight,
            size = 12.dp,
            tint = DSColor.textTertiary,
            modifier = Modifier.rotate(90f),
        )
    }
}
