package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylavia.core.model.Channel
import com.sylavia.core.model.WatchProgress
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSPosterPlaceholder
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.ChannelEPGInfo
import com.sylavia.presentation.displayTitle
import com.sylavia.presentation.i18n.LocalStrings
import kotlinx.datetime.Clock
import kotlin.math.max

/** Width of a poster cell in [PosterWrapGrid]. */
internal val HubPosterWidth = 110.dp

/**
 * A lazy grid whose column count comes, by default, from a minimum cell width.
 */
@Composable
fun <T> AdaptiveGrid(
    items: List<T>,
    minCellSize: Dp,
    key: (T) -> Any,
    cells: GridCells = GridCells.Adaptive(minCellSize),
    spacing: Dp = 12.dp,
    cell: @Composable (T) -> Unit,
) {
    // [spacing] sets only the vertical gap; the horizontal gap is always 12dp.
    LazyVerticalGrid(
        columns = cells,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys must be unique across [items], because the lazy grid rejects a key that is used
        // twice.
        items(
            count = items.size,
            key = { i -> key(items[i]) },
        ) { i -> cell(items[i]) }
    }
}

/**
 * Fixed-width poster cells that fill each row and wrap onto more rows. Each row's height is the
 * tallest cell it holds.
 */
@Composable
fun <T> PosterWrapGrid(
    items: List<T>,
    cell: @Composable (T) -> Unit,
) {
    // The padding applies before measuring, so maxWidth is the inner width, 32dp less than the
    // space offered.
    BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        val hGap = 12.dp
        // n posters with n-1 gaps fit when n*W + (n-1)*gap <= maxWidth, i.e. n <= (maxWidth + gap)
        // / (W + gap). With maxWidth 358dp: (358 + 12) / (110 + 12) = 3.03, so 3 per row. The
        // floor of 1 keeps chunked() from getting 0 when the width is narrower than one poster.
        val perRow = max(1, ((maxWidth + hGap) / (HubPosterWidth + hGap)).toInt())
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            items.chunked(perRow).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(hGap)) {
                    // Cells keep their fixed width, so leftover row width stays empty at the end
                    // rather than being shared out.
                    row.forEach { Box(Modifier.width(HubPosterWidth)) { cell(it) } }
                }
            }
        }
    }
}

/**
 * Small, non-scrolling adaptive grid: column count from a minimum cell width (or [columns] when
 * given), rows wrapped in a [Column]. A short last row is padded with flexible spacers, so its
 * cells keep the same width as the full rows.
 */
@Composable
fun <T> StaticAdaptiveGrid(
    items: List<T>,
    minCellWidth: Dp,
    columns: Int? = null,
    cell: @Composable (T) -> Unit,
) {
    // maxWidth here is already reduced by the 16dp padding on both sides.
    BoxWithConstraints(Modifier.fillMaxWidth().padding(16.dp)) {
        val gap = 12.dp
        // Same fit rule as PosterWrapGrid with minCellWidth. A caller-given [columns] must be
        // positive, since chunked() rejects sizes below 1.
        val cols = columns ?: max(1, ((maxWidth + gap) / (minCellWidth + gap)).toInt())
        Column(verticalArrangement = Arrangement.spacedBy(gap)) {
            items.chunked(cols).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    row.forEach { Box(Modifier.weight(1f)) { cell(it) } }
                    // Each missing cell becomes a spacer with the same weight. A last row of 2 in
                    // a 4-column grid then keeps cells at a quarter width instead of stretching to
                    // halves.
                    repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/** Small star badge marking a favorite on grid cells. */
@Composable
fun FavoriteMark(modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(20.dp)
            .background(Color.Black.copy(0.45f), CircleShape),
        contentAlignment = Alignment.Center,
    ) { DSIcon(ZoltIcons.starFill, 10.dp, DSColor.accentStart) }
}

/**
 * Channel cell — 16:10 logo tile (recessed [DSColor.surfaceCard] well with a padded, fit-centered
 * logo) + live-fraction bar, title slot reserved at two lines for alignment, now-playing on one
 * line. A top-start [tag] renders as a small caption pill, top-end the favorite star; tapping
 * fires [onClick], long-press toggles favorite.
 */
@Composable
fun ChannelCell(
    channel: Channel,
    isFavorite: Boolean,
    info: ChannelEPGInfo?,
    onAppear: () -> Unit,
    onToggleFavorite: () -> Unit,
    onClick: () -> Unit,
    /** Display name override; defaults to the channel's own name. */
    name: String = channel.name,
    /** Optional top-start label, e.g. a region code. */
    tag: String? = null,
) {
    // Keyed on the id, so this runs when the cell enters composition and again if it is reused for
    // another channel, not on every recomposition.
    LaunchedEffect(channel.id) { onAppear() }
    val current = info?.current
    val tileShape = RoundedCornerShape(12.dp)

    Column(
        Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onToggleFavorite),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 10f)
                .clip(tileShape)
                .background(DSColor.surfaceCard),
        ) {
            // Inner padding keeps the logo off the rounded edges; Fit shows the whole logo without
            // cropping.
            DSRemoteImage(channel.logoURL, Modifier.fillMaxSize().padding(16.dp), 240, ContentScale.Fit) {}
            if (tag != null) {
                DSText(
                    tag,
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(5.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    DSFont.caption2.copy(fontSize = 10.sp, fontWeight = FontWeight.SemiBold),
                    Color.White,
                    maxLines = 1,
                )
            }
            if (isFavorite) FavoriteMark(Modifier.align(Alignment.TopEnd).padding(6.dp))
            if (current != null) {
                // The fraction is read from the clock at composition, so the bar only moves when
                // the cell recomposes. The clamp keeps times before the start or after the end
                // within 0..1.
                val f = current.elapsedFraction(Clock.System.now()).toFloat().coerceIn(0f, 1f)
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth(fraction = f)
                        .height(3.dp)
                        .background(DSGradient.accent),
                )
            }
        }
        // Fixed two-line title slot so rows of mixed names stay aligned.
        Column(Modifier.padding(horizontal = 2.dp), verticalArrangement = Arrangement.spacedBy(3.dp), ) {
            // minLines = 2 reserves two lines even for short names.
            DSText(
                name,
                style = DSFont.bodyMedium,
                maxLines = 2, minLines = 2,
            )
            // A blank or missing title becomes a single space, so this line still takes its height
            // and neighbouring cells stay aligned.
            DSText(
                (current?.title.takeUnless { it.isNullOrBlank() } ?: " "),
                style = DSFont.caption,
                color = DSColor.textTertiary,
                maxLines = 1,
            )
        }
    }
}

/** Movie / series poster cell — 2:3 artwork with the shared placeholder fallback. */
@Composable
fun PosterCell(
    title: String,
    posterUrl: String?,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    /** Number of versions of the title; above 1 a count badge is shown. */
    versionCount: Int = 1,
    /** Resume progress 0...1; when non-null, draws the accent bar along the poster's bottom edge. */
    progress: Double? = null,
    /** Optional top-end badge; falls back to the favorite star. */
    overlay: (@Composable () -> Unit)? = null,
) {
    val shape = RoundedCornerShape(8.dp)
    Column(
        Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(shape)
                .background(DSColor.surfaceCard),
        ) {
            DSRemoteImage(
                posterUrl,
                Modifier.fillMaxSize(),
                400,
                fallback = { DSPosterPlaceholder(title) },
            )
            // A given [overlay] replaces the favorite star; both are never shown together.
            Box(Modifier.align(Alignment.TopEnd).padding(6.dp)) {
                if (overlay != null) overlay() else if (isFavorite) FavoriteMark()
            }
            if (versionCount > 1) {
                DSText(
                    LocalStrings.current.versionCount(versionCount),
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(5.dp))
                        .padding(horizontal = 7.dp, vertical = 3.dp),
                    DSFont.caption2.copy(fontSize = 10.sp, fontWeight = FontWeight.SemiBold),
                    Color.White,
                )
            }
            // Any non-null value draws the bar, even 0.0, which gives a zero-width bar.
            progress?.let { p ->
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth(fraction = p.toFloat().coerceIn(0f, 1f))
                        .height(3.dp)
                        .background(DSGradient.accent),
                )
            }
        }
        // Two reserved lines keep posters with short and long titles on the same baseline.
        DSText(title, style = DSFont.caption, color = DSColor.textSecondary, maxLines = 2, minLines = 2)
    }
}

/**
 * One "Continue Watching" poster cell: reuses the shared [PosterCell] with the saved title,
 * poster and resume fraction.
 */
@Composable
fun ContinueWatchingCell(
    item: WatchProgress,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
) {
    PosterCell(
        title = item.displayTitle,
        posterUrl = item.posterURL,
        isFavorite = false,
        onClick = onClick,
        onLongClick = onLongClick,
        progress = if (item.durationSeconds > 0) (item.positionSeconds / item.durationSeconds).coerceIn(0.0, 1.0) else 0.0
    )
}

/** Compact empty / error placeholder. */
@Composable
fun EmptyState(title: String, icon: ImageVector, message: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            DSIcon(icon, 32.dp, DSColor.textQuaternary)
            DSText(title, style = DSFont.bodySemibold)
            // The fixed size means a longer message does not grow the placeholder beyond 320 by
            // 40dp.
            DSText(message, Modifier.size(width = 320.dp, height = 40.dp), DSFont.footnote, DSColor.textTertiary, textAlign = TextAlign.Center)
        }
    }
}
