package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSProBadge
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction

@Composable
/** "更多" page row. */
private fun MoreRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    locked: Boolean = false,
    showPro: Boolean = false,
    highlighted: Boolean = false,
    onClick: () -> Unit,
) {
    val it = rememberDSInteraction()
    // Padding comes after dsClickable, so the touch target covers the whole padded row.
    Row(
        modifier = Modifier.fillMaxWidth().dsClickable(it.source, onClick = onClick).padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DSIcon(icon, size = 16f, tint = if (highlighted) DSColor.accentStart else DSColor.textSecondary)
        // Weight 1 gives the text the leftover width, keeping the badge and trailing icon
        // right-aligned.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            DSText(title, style = DSFont.bodyMedium, color = if (highlighted) DSColor.accentStart else DSColor.textPrimary, maxLines = 1)
            // Inside let, it is the subtitle string, shadowing the interaction value of the same
            // name.
            subtitle?.let { DSText(it, style = DSFont.footnote, color = DSColor.textTertiary, maxLines = 1) }
        }
        if (showPro) DSProBadge()
        // Exactly one trailing icon is drawn: the lock replaces the chevron when locked, and the
        // Pro badge can appear beside either.
        if (locked) DSIcon(ZoltIcons.lockFill, size = 12f, tint = DSColor.textQuaternary)
        else DSIcon(ZoltIcons.chevronRight, size = 12f, tint = DSColor.textQuaternary)
    }
}

@Composable
/** 分组标题 */
private fun SectionHeader(title: String) {
    DSText(title, style = DSFont.bodySemibold, modifier = Modifier.padding(horizontal = 16.dp))
}
