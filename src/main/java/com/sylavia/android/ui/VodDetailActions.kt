/*
 * Lays out the detail screen's action controls in a flow row: a play button labelled with the
 * resume position, a favorite toggle, a watch-later toggle, and a language picker. Favorite and
 * watch-later state is read and toggled with the channel ids of every variant in the group. Each
 * toggle also passes the id of the channel being shown.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavia.core.model.Channel
import com.sylavia.designsystem.components.DSFavoriteButton
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSWatchLaterButton
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.VODDetailViewModel
import com.sylavia.presentation.i18n.Strings

@Composable
internal fun FlowRowScope.VodDetailActions(
    actions: ContentActions,
    viewModel: VODDetailViewModel,
    main: MainViewModel,
    strings: Strings,
    channel: Channel,
) {
    // The play request is built when clicked, so it uses the profile id current at that moment;
    // the bare false is DSGradientButton's third positional argument.
    DSGradientButton(
        onClick = { actions.play(viewModel.playRequest(main.profileId)) },
        modifier = Modifier.widthIn(min = 160.dp),
        false,
        text = {
            ResumeLabelContent(viewModel = viewModel, strings = strings)
        },
    )
    // One list of ids feeds both the state checks and the toggles, so a button's on state and its
    // click act on the same set of channels.
    val ids = viewModel.group.variants.map { it.channel.id }
    val favored = main.isFavorite(ids)
    DSFavoriteButton(
        label = if (favored) {
            strings.inFavorites
        } else {
            strings.addToFavorites
        },
        isOn = favored,
        onClick = { main.toggleFavorite(ids, channel.id) },
    )
    val watchLater = main.isWatchLater(ids)
    DSWatchLaterButton(label = if (watchLater) strings.inWatchLater else strings.watchLater, isOn = watchLater, onClick = { main.toggleWatchLater(ids, channel.id) })
    // With zero or one language option there is nothing to choose, so the picker appears only for
    // two or more.
    if (viewModel.languageOptions.size > 1) {
        // onSelect finds the option by id with first, which throws if the id is not in
        // languageOptions, then makes that option the selected variant.
        VersionPicker(
            language = viewModel.selectedVariant.language,
            versions = viewModel.languageOptions.map { it.id to it.language },
            selectedKey = viewModel.selectedLanguageOptionId,
            onSelect = { viewModel.selectedVariant = viewModel.languageOptions.first { v -> v.id == it } },
        )
    }
}
