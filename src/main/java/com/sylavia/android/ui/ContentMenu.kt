/*
 * Builds a modal bottom-sheet action menu for one content target: a live channel group, a movie
 * group, a series group or a continue-watching progress item. ContentMenuSheet first works out a
 * title, an artwork URL and a list of MenuEntry values for the target kind, using the playEntry,
 * favoriteEntry and watchLaterEntry builders. It then draws the backdrop, the sheet and its
 * header, and one ContentMenuRow per entry. Tapping a row stores that row's index as the shared
 * loading state, which shows a spinner in that row and disables every row. The entry's suspend
 * action then runs, after which loading is cleared and onClose is called.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.sylavia.core.model.WatchProgress
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSModalBackdrop
import com.sylavia.designsystem.components.DSPosterPlaceholder
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.PlayerRequest
import com.sylavia.presentation.displayTitle
import com.sylavia.presentation.episodeCode
import com.sylavia.presentation.formatResumeTime
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.i18n.Strings

import kotlinx.coroutines.launch

/**
 * Bottom-sheet action menu for a content item: a compact sheet (rounded top corners,
 * grabber, title header, action rows) that shows a spinner in a row while its action runs.
 */
@Composable
fun ContentMenuSheet(
    target: ContentMenuTarget,
    viewModel: MainViewModel,
    actions: ContentActions,
    onClose: () -> Unit,
) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Used only to choose Fit rather than Crop for the header artwork.
    val isLive = target is ContentMenuTarget.Live
    val title: String
    val logoURL: String?
    val entries: List<MenuEntry>
    // Each branch must assign title, logoURL and entries, because they are vals read after the
    // when; a new target kind needs its own branch that sets all three.
    when (target) {
        is ContentMenuTarget.Live -> {
            val group = target.group
            // Favorite state is checked and toggled over the ids of every variant in the group,
            // while the shown channel's id is passed separately as shownId.
            val ids = group.variants.map { it.channel.id }
            // For example, title "News" with version "HD" gives "News · HD"; with no version only
            // the group title is used.
            title = if (group.version != null) "${group.title} · ${group.version}" else group.title
            logoURL = target.shown.channel.logoURL
            entries = listOf(
                MenuEntry(strings.play, ZoltIcons.playFill) { actions.playLive(group, target.shown) },
                favoriteEntry(viewModel, strings, ids, target.shown.channel.id),
            )
        }
        is ContentMenuTarget.Vod -> {
            val group = target.group
            val ids = group.variants.map { it.channel.id }
            // Picks the first variant, in list order, that has a progress fraction. Its resume
            // seconds are looked up by channel id in watchProgressItems. If no item matches,
            // seconds is null and the label falls back to start. Play uses this variant, or the
            // primary variant if none has progress.
            val resumeVariant = group.variants.firstOrNull { viewModel.watchProgressFraction(it.channel.id) != null }
            val primary = group.primary.channel
            title = group.title
            logoURL = primary.logoURL
            entries = listOf(
                playEntry(
                    strings,
                    seconds = resumeVariant?.let { item ->
                        viewModel.watchProgressItems.firstOrNull { it.id == item.channel.id }?.positionSeconds
                    },
                ) { actions.play(PlayerRequest.forMovie(group, resumeVariant ?: group.primary, viewModel.profileId)) },
                favoriteEntry(viewModel, strings, ids, primary.id),
                watchLaterEntry(viewModel, strings, ids, primary.id),
            )
        }
        is ContentMenuTarget.Series -> {
            val group = target.group
            val primary = group.primary.series
            // Series groups key favorites and watch-later by series id, not channel id.
            val ids = group.variants.map { it.series.id }
            title = group.title
            logoURL = primary.coverURL
            // seriesResumeItem is evaluated twice, once for the seconds and once for the season
            // and episode suffix. When seriesPlayRequest returns null, the tap does nothing and
            // the sheet still closes.
            entries = listOf(
                playEntry(
                    strings,
                    seconds = viewModel.seriesResumeItem(group)?.positionSeconds,
                    progress = viewModel.seriesResumeItem(group),
                ) { viewModel.seriesPlayRequest(group, strings)?.let(actions.play) },
                favoriteEntry(viewModel, strings, ids, primary.id),
                watchLaterEntry(viewModel, strings, ids, primary.id),
            )
        }
        is ContentMenuTarget.Progress -> {
            val item = target.item
            // An episode's favorite and watch-later entries act on its series id; a standalone
            // item uses its own id.
            val groupId = item.seriesId ?: item.id
            val seriesId = item.seriesId
            val group = seriesId?.let { viewModel.seriesGroup(it) }
            title = item.displayTitle
            logoURL = item.posterURL
            // listOfNotNull drops the view-series row when no series group is found. Row indices,
            // and so the loading index, follow this shortened list.
            entries = listOfNotNull(
                playEntry(strings, seconds = item.positionSeconds, progress = item) { actions.resume(item) },
                if (group == null) {
                    null
                } else {
                    MenuEntry(
                        strings.viewSeries,
                        ZoltIcons.playRectangleOnRectangle,
                    ) { actions.openSeries(group) }
                },
                favoriteEntry(viewModel, strings, listOf(groupId), groupId),
                watchLaterEntry(viewModel, strings, listOf(groupId), groupId),
                MenuEntry(strings.removeFromContinueWatching, ZoltIcons.xmark) {
                    // Removes progress for the whole series when the item belongs to one,
                    // otherwise only the single item.
                    if (seriesId != null) {
                        viewModel.removeSeriesWatchProgress(seriesId)
                    } else {
                        viewModel.removeWatchProgress(item.id)
                    }
                },
            )
        }
    }
    // Holds the index of the entry whose action is running, or null when idle. Entries are rebuilt
    // on each composition, so the index stays matched only while the list keeps the same order.
    var loading by remember { mutableStateOf<Int?>(null) }
    val artWidth = 48.dp
    val artHeight = 72.dp

    // Dismissing through the backdrop calls onClose directly, even while an action is still
    // running.
    DSModalBackdrop(onDismiss = onClose)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = DSRadius.modal, topEnd = DSRadius.modal))
                .background(DSColor.surfaceSidebar)
                // Keep the last row above the gesture/3-button navigation bar.
                .windowInsetsPadding(WindowInsets.navigationBars)
                // Bottom padding matches the sides (12dp).
                .padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
        ) {
            // Grabber.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(width = 36.dp, height = 4.dp)
                        .background(DSColor.borderSubtle, CircleShape),
                )
            }
            // Header: thumbnail + title (up to three lines).
            Row(
                modifier = Modifier.padding(start = 8.dp, top = 14.dp, end = 8.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Always the portrait 2:3 frame, including live; live logos are fitted, other art cropped.
                DSRemoteImage(
                    url = logoURL,
                    modifier = Modifier
                        .width(artWidth)
                        .height(artHeight)
                        .clip(RoundedCornerShape(6.dp))
                        .background(DSColor.surfaceCard),
                    widthPx = 160,
                    contentScale = if (isLive) ContentScale.Fit else ContentScale.Crop,
                    placeholder = { DSPosterPlaceholder(title) },
                )
                DSText(
                    text = title,
                    style = DSFont.bodySemibold,
                    maxLines = 3,
                )
            }
            // Only the row at the loading index shows a spinner, and rows are enabled only while
            // no action runs, so a second tap cannot start another action.
            entries.forEachIndexed { index, entry ->
                ContentMenuRow(
                    entry = entry,
                    loading = loading == index,
                    enabled = loading == null,
                ) {
                    // Mark the row busy first, before the coroutine is dispatched, so every row is
                    // disabled while the suspend action runs. Reset loading before onClose so the
                    // sheet always closes after the action returns, including when it did nothing.
                    loading = index
                    // The coroutine runs in the composition's scope, so it is cancelled if the
                    // sheet leaves the composition before the action finishes.
                    scope.launch {
                        entry.action()
                        loading = null
                        onClose()
                    }
                }
            }
        }
    }
}

/**
 * Label, icon and accent all come from the same isFavorite check. For example, when the ids are
 * already favorites, the entry reads removeFromFavorites with a filled star in accent tint. The
 * state is read when the entry is built, so the label changes only after recomposition.
 */
private fun favoriteEntry(viewModel: MainViewModel, strings: Strings, ids: List<String>, shownId: String) =
    MenuEntry(
        label = if (viewModel.isFavorite(ids)) strings.removeFromFavorites else strings.addToFavorites,
        icon = if (viewModel.isFavorite(ids)) ZoltIcons.starFill else ZoltIcons.star,
        isAccent = viewModel.isFavorite(ids),
    ) { viewModel.toggleFavorite(ids, shownId) }

/**
 * Follows the favorite builder's pattern with watch-later state: when active, the entry reads
 * removeFromWatchLater with a filled clock in accent tint.
 */
private fun watchLaterEntry(viewModel: MainViewModel, strings: Strings, ids: List<String>, shownId: String) =
    MenuEntry(
        label = if (viewModel.isWatchLater(ids)) strings.removeFromWatchLater else strings.addToWatchLater,
        icon = if (viewModel.isWatchLater(ids)) ZoltIcons.clockFill else ZoltIcons.clock,
        isAccent = viewModel.isWatchLater(ids),
    ) { viewModel.toggleWatchLater(ids, shownId) }

/**
 * The label is "resume at" with the formatted time, or start when seconds is null. An episode code
 * is appended only when progress has both a season and an episode number. For example, seconds
 * 754.0, season 2 and episode 5 give resumeAt(formatResumeTime(754.0)) joined by " · " to
 * episodeCode(2, 5). A value of 0.0 is non-null, so it still produces a resume label.
 */
private fun playEntry(
    strings: Strings,
    seconds: Double?,
    progress: WatchProgress? = null,
    action: suspend () -> Unit,
) = MenuEntry(
    label = listOfNotNull(
        seconds?.let { strings.resumeAt(formatResumeTime(it)) } ?: strings.start,
        progress?.season?.let { season -> progress.episodeNumber?.let { episodeCode(season, it) } },
    ).joinToString(" · "),
    icon = ZoltIcons.playFill,
    action = action,
)

@Composable
private fun ContentMenuRow(
    entry: MenuEntry,
    loading: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Supplies the interaction source that dsClickable uses for press feedback.
    val interaction = rememberDSInteraction()
    // The row is always clickable, but a click while disabled is ignored, so press feedback can
    // still show while an action runs elsewhere.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(DSRadius.button))
            .dsClickable(interaction.source, onClick = { if (enabled) onClick() })
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed icon box keeps labels aligned whether it shows icon or spinner.
        Box(modifier = Modifier.size(20.dp), contentAlignment = Alignment.Center) {
            // The spinner is smaller than the 20dp box so it sits centred where the icon would be.
            if (loading) {
                DSSpinner(size = 16.dp)
            } else {
                DSIcon(
                    icon = entry.icon,
                    sizeSp = 17f,
                    // Active toggles use the accent tint; everything else stays neutral.
                    tint = if (entry.isAccent) DSColor.accentStart else DSColor.textSecondary,
                )
            }
        }
        // Long labels are cut to one line, which keeps every row at its fixed 50dp height.
        DSText(text = entry.label, style = DSFont.bodyMedium, maxLines = 1)
    }
}
