package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIconButton
import com.sylavia.designsystem.components.DSProBadge
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.LibraryList
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.LocalStrings
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.datetime.Instant
import kotlinx.datetime.toJavaInstant

@Composable
fun ListFullCard(
    list: LibraryList,
    onClose: () -> Unit,
) {
    val strings = LocalStrings.current
    val shape = RoundedCornerShape(DSRadius.modal)

    // Order matters: the width cap comes before fillMaxWidth so the card fills narrow screens but
    // stops at 380dp. The clip precedes the background so the fill follows the rounded corners,
    // and padding comes last so it insets the content inside the border.
    Column(
        modifier = Modifier
            .widthIn(max = 380.dp)
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, shape)
            .padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        DSText(strings.listFullTitle, style = DSFont.bodySemibold)
        // Any list other than Favorites gets the watch-later message.
        DSText(
            if (list == LibraryList.Favorites) strings.favoritesFull else strings.watchLaterFull,
            style = DSFont.body,
            color = DSColor.textSecondary,
        )
        DSGradientButton(strings.ok, onClose)
    }
}

@Composable
public fun ProAccountAccessory(
    sync: SyncCoordinator,
    onUpgrade: () -> Unit,
) {
    val strings = LocalStrings.current

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Pro badge replaces the upgrade button rather than appearing beside it.
        if (sync.isPro) {
            DSProBadge()
        } else {
            // Not full width, so the button keeps its natural size inside this row.
            DSGradientButton(strings.proUpgrade, onUpgrade, fullWidth = false)
        }

        // Disabled while a subscription refresh is running, so repeated taps cannot start
        // overlapping refreshes.
        DSIconButton(
            onClick = { sync.refreshSubscription() },
            size = 30.dp,
            enabled = !sync.isRefreshingSubscription,
        ) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
            )
        }
    }
}

private fun formatShortDate(instant: Instant, languageCode: String): String =
    DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
        .withLocale(Locale.forLanguageTag(languageCode))
        .format(instant.toJavaInstant().atZone(ZoneId.systemDefault()))
