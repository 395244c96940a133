/*
 * Renders the series action row inside a flow row: a Play button, favorite and watch-later
 * toggles, and a version picker when there is a choice. Each value is read from the two view
 * models on every composition, and clicks are routed back to those view models or to the play
 * callback.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavia.core.model.Episode
import com.sylavia.core.model.Series
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSFavoriteButton
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.DSWatchLaterButton
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.SeriesDetailViewModel
import com.sylavia.presentation.i18n.Strings

/**
 * The Play / favorite / watch-later buttons (and the inline version picker)
 * shown beneath the metadata panel.
 */
internal class SeriesDetailActions(
    private val viewModel: SeriesDetailViewModel,
    private val main: MainViewModel,
    private val strings: Strings,
    private val series: Series,
    private val play: (Episode) -> Unit,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // Play starts from the first episode of the current season and falls back to the first
        // episode overall; if both lists are empty, no Play button is shown.
        val playEp = viewModel.currentSeasonEpisodes.firstOrNull() ?: viewModel.episodes.firstOrNull()
        playEp?.let { ep ->
            DSGradientButton(
                { play(ep) },
                Modifier.widthIn(min = 160.dp),
                false,
            ) {
                DSIcon(ZoltIcons.playFill, 12.dp, color = DSColor.accentForeground)
                DSText(strings.play, font = DSFont.bodySemibold, color = DSColor.accentForeground)
            }
        }
        // Favorite and watch-later status are queried with the ids of all variants in the group,
        // while toggling also passes the id of the series currently shown.
        val favIds = viewModel.group.variants.map { it.series.id }
        val fav = main.isFavorite(favIds)
        DSFavoriteButton(
            label = if (fav) strings.inFavorites else strings.addToFavorites,
            isActive = fav,
            onClick = { main.toggleFavorite(favIds, series.id) },
        )
        val wl = main.isWatchLater(favIds)
        DSWatchLaterButton(
            label = if (wl) strings.inWatchLater else strings.watchLater,
            isActive = wl,
            onClick = { main.toggleWatchLater(favIds, series.id) },
        )
        // The picker appears only with two or more language options. Selecting an id makes the
        // first option with that id the selected variant, and first throws if none matches.
        if (viewModel.languageOptions.size > 1) {
            VersionPicker(
                language = viewModel.selectedVariant.language,
                versions = viewModel.languageOptions.map { it.id to it.language },
                selectedKey = viewModel.selectedLanguageOptionId,
                onSelect = {
                    viewModel.selectedVariant = viewModel.languageOptions.first { v -> v.id == it }
                },
            )
        }
    }
}
