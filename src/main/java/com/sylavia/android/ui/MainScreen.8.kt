package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.sylavia.android.PhoneState
import com.sylavia.core.model.IPTVSource
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.Strings

/**
 * Only adding a new source is gated. Editing an existing one, or any action by a Pro user, always
 * opens the editor. The short-circuit means the stored sources are loaded only when a free user
 * tries to add one.
 */
private fun sourceSelected(
    onModal: (PhoneModal) -> Unit,
    coordinator: SyncCoordinator,
    s: PhoneState,
    source: IPTVSource?,
) {
    // Free tier: 1 source. Adding another (source == null = new source)
    // goes to the Pro upsell instead of the editor.
    if (source == null && !coordinator.isPro && s.env.accountStore.loadSources().size >= 1) {
        onModal(PhoneModal.Pro(ProReason.Sources))
    } else {
        onModal(PhoneModal.SourceEditor(source))
    }
}

/**
 * No else branch, so adding a MorePage entry fails to compile until it gets a title here.
 */
private fun pageTitle(page: MorePage, i: Strings): String = when (page) {
    MorePage.Favorites -> i.favorites
    MorePage.ContinueWatching -> i.continueWatching
    MorePage.WatchLater -> i.watchLater
    MorePage.Account -> i.account
    MorePage.Settings -> i.settings
}

@Composable
private fun PageHeader(title: String, onBack: () -> Unit) {
    val back = rememberDSInteraction()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 44dp box gives a 16dp icon a larger tap target. Clipping before dsClickable keeps
        // the press feedback inside the rounded shape.
        Box(
            Modifier.size(44.dp).clip(RoundedCornerShape(DSRadius.button))
                .dsClickable(back.source, onClick = onBack),
            contentAlignment = Alignment.Center,
        ) { DSIcon(ZoltIcons.chevronLeft, size = 16f, tint = DSColor.textSecondary) }
        DSText(title, style = DSFont.sectionTitle, maxLines = 1)
    }
}

@Composable
private fun MoreSection(title: String, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(DSRadius.card)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // uppercase() is locale-invariant, so headers come out the same whatever the device
        // language.
        DSText(title.uppercase(), Modifier.padding(start = 4.dp),
            style = DSFont.caption, color = DSColor.textQuaternary)
        // The clip comes before background so the fill takes the rounded corners. The border
        // reuses the same shape so its outline matches.
        Column(
            Modifier.fillMaxWidth().clip(shape).background(DSColor.surfaceCard)
                .border(1.dp, DSColor.borderSubtle, shape),
        ) { content() }
    }
}
