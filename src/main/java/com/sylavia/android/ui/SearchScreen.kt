/*
 * Renders a full-screen search overlay. A text field holds the query, a debounced effect passes
 * non-blank queries to the view model, and the body switches between an idle prompt, a no-results
 * message and a lazy list of up to three result sections read from the view model's searchResults.
 * The query lives in saveable state, so every edit re-keys the search effect and recomposes the
 * body. A tap on any result row runs the matching ContentActions call and then onDismiss, which
 * closes the screen. SearchSectionHeader and ResultRow are the building blocks of that list.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.GlobalSearchResults
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings
import kotlinx.coroutines.delay

/**
 * Modal global-search screen. The debounced query drives [MainViewModel.search];
 * results render in three sticky-header sections: Live / Movies / Series.
 * Tapping a row resolves its category name from the loaded categories by id.
 *
 * Each section shows at most [MAX_ROWS_PER_SECTION] rows.
 */

private const val MAX_ROWS_PER_SECTION = 30

/**
 * The view model is both where search calls go and where results are read from; this composable
 * keeps no copy of the results. onDismiss is called by the Close text and after every result tap.
 */
@Composable
fun SearchScreen(
    viewModel: MainViewModel,
    actions: ContentActions,
    onDismiss: () -> Unit,
) {
    val s = LocalStrings.current
    // rememberSaveable keeps the typed text across configuration changes. After a restore, the
    // effect below is keyed on the restored value and runs again, so a non-blank query is searched
    // again after 250 ms.
    var query by rememberSaveable { mutableStateOf("") }

    // Run the debounced search whenever `query` changes. LaunchedEffect cancels the
    // pending delay on every keystroke so only the latest typing actually fires.
    LaunchedEffect(query) {
        // A blank query never reaches the view model. Typing three spaces, for example, returns
        // here at once, and the body below shows the idle prompt because it tests isBlank the same
        // way.
        if (query.isBlank()) return@LaunchedEffect

        // Debounce window in milliseconds: typing "m", "ma", "mat" with less than 250 ms between
        // keys cancels the first two effects during this delay, so only search("mat") runs.
        delay(250)
        viewModel.search(query)
    }

    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so it runs once after the first composition, when the text field already
    // carries the focusRequester modifier. runCatching absorbs the IllegalStateException that
    // Compose throws for a requester not attached to any node, so a failed request only leaves the
    // field unfocused.
    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
    }

    // May be null when no software keyboard controller is available, hence the safe call in the
    // onSearch action.
    val keyboard = LocalSoftwareKeyboardController.current

    val categories = viewModel.categories
    val categoryNames = remember(categories) {
        categories.associate { it.id to it.name }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DSColor.appBackground)
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // Top bar: centered title with a Close button on the leading edge.
        Box(
            modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 8.dp),
        ) {
            DSText(s.search, style = DSFont.bodySemibold, maxLines = 1, modifier = Modifier.align(Alignment.Center))
            val closeInteraction = rememberDSInteraction()
            // Modifier order matters here: clip and dsClickable come before the padding, so the
            // rounded highlight and the tap area include the 8 dp and 10 dp padding, not only the
            // glyphs.
            DSText(
                text = s.close,
                color = DSColor.accentStart,
                style = DSFont.bodyMedium,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clip(RoundedCornerShape(DSRadius.button))
                    .dsClickable(
                        closeInteraction.source,
                        onClick = onDismiss,
                    )
                    .padding(horizontal = 8.dp, vertical = 10.dp),
            )
        }

        // Search input row with a clear button.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(DSRadius.input))
                .background(DSColor.surfaceInput)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DSIcon(
                drawable = ZoltIcons.magnifyingGlass,
                size = 15f,
                tint = DSColor.textTertiary,
            )
            // The weight gives this Box all the width left after the icon and the optional clear
            // button. The hint text sits behind the field in the same Box.
            Box(modifier = Modifier.weight(1f)) {
                // The hint tests isEmpty, not isBlank, so a query of spaces hides the hint while
                // the body below still shows the idle prompt.
                if (query.isEmpty()) {
                    DSText(
                        text = s.searchEverything,
                        color = DSColor.textQuaternary,
                        style = DSFont.bodyMedium,
                        maxLines = 1,
                    )
                }
                // BasicTextField draws no decoration of its own; the surrounding Row supplies the
                // rounded background and padding. The IME Search action only hides the keyboard,
                // because searching is driven solely by query changes through the effect above.
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    singleLine = true,
                    textStyle = DSFont.bodyMedium.copy(color = DSColor.textPrimary),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Search,
                    ),
                    keyboardActions = KeyboardActions(onSearch = { keyboard?.hide() }),
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                    cursorBrush = SolidColor(DSColor.accentStart),
                )
            }
            // The clear button exists only while there is text. Resetting query to an empty string
            // sends the effect straight to its early return and the body back to the idle prompt.
            if (query.isNotEmpty()) {
                val clearInteraction = rememberDSInteraction()
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(DSColor.textQuaternary)
                        .dsClickable(
                            clearInteraction.source,
                            onClick = { query = "" },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    DSIcon(
                        drawable = ZoltIcons.xmark,
                        size = 9f,
                        tint = DSColor.surfaceInput,
                    )
                }
            }
        }

        val searchResults: GlobalSearchResults = viewModel.searchResults
        // Branch order matters. The blank check comes first, so no result list is shown while the
        // field is empty or holds only whitespace, whatever searchResults still contains.
        when {
            query.isBlank() -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    DSIcon(ZoltIcons.magnifyingGlass, 28f, DSColor.textQuaternary)
                    DSText(s.searchEverything, style = DSFont.bodyMedium, color = DSColor.textTertiary, modifier = Modifier.padding(horizontal = 32.dp))
                }
            }
            // Reached only for a non-blank query; it shows the no-results text whenever
            // searchResults reports itself empty.
            searchResults.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    DSText(
                        text = s.noResults,
                        color = DSColor.textQuaternary,
                        style = DSFont.footnote,
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.ime),
                    contentPadding = PaddingValues(bottom = 16.dp),
                ) {
                    // Each section, header included, is emitted only when its list is non-empty,
                    // so a category with no hits produces no bare header.
                    if (searchResults.liveGroups.isNotEmpty()) {
                        // The header stays pinned while its section scrolls. SearchSectionHeader paints
                        // an opaque background so rows do not show through it.
                        stickyHeader {
                            SearchSectionHeader(s.liveTv)
                        }
                        // Caps the section. With 45 live matches, visible holds the first 30 and
                        // the remaining 15 are not shown. The key and row lambdas index into this
                        // capped list, not the full one.
                        val visible = searchResults.liveGroups.take(MAX_ROWS_PER_SECTION)
                        // The prefix keeps keys unique across the whole LazyColumn, which Compose
                        // requires: a live item and a movie that share id 7 become "live-7" and
                        // "vod-7". A tap plays the item with the variant returned by
                        // liveVariantToShow, then dismisses.
                        items(visible.count(), key = { "live-" + visible[it].id }) { idx ->
                            ResultRow(
                                title = visible[idx].title,
                                subtitle = "",
                                imageUrl = visible[idx].imageURL ?: "",
                                onClick = {
                                    actions.playLive(
                                        visible[idx],
                                        viewModel.liveVariantToShow(visible[idx]),
                                    )
                                    onDismiss()
                                },
                            )
                        }
                    }
                    if (searchResults.vod.isNotEmpty()) {
                        stickyHeader {
                            SearchSectionHeader(s.movies)
                        }
                        // Same 30-row cap as the live section. A tap opens the movie through
                        // openVOD before dismissing, so the action runs while this screen is still
                        // composed.
                        val visible = searchResults.vod.take(MAX_ROWS_PER_SECTION)
                        items(visible.count(), key = { "vod-" + visible[it].id }) { idx ->
                            ResultRow(
                                title = visible[idx].title,
                                subtitle = "",
                                imageUrl = visible[idx].imageURL ?: "",
                                onClick = {
                                    actions.openVOD(
                                        visible[idx],
                                    )
                                    onDismiss()
                                },
                            )
                        }
                    }
                    if (searchResults.series.isNotEmpty()) {
                        stickyHeader {
                            SearchSectionHeader(s.series)
                        }
                        // Same 30-row cap and key scheme, with a "series-" prefix. A tap calls
                        // openSeries and then onDismiss.
                        val visible = searchResults.series.take(MAX_ROWS_PER_SECTION)
                        items(visible.count(), key = { "series-" + visible[it].id }) { idx ->
                            ResultRow(
                                title = visible[idx].title,
                                subtitle = "",
                                imageUrl = visible[idx].imageURL ?: "",
                                onClick = {
                                    actions.openSeries(
                                        visible[idx],
                                    )
                                    onDismiss()
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Section label, upper-cased with Kotlin's uppercase(), which ignores the device locale. The
 * fillMaxWidth background spans the whole list width, so the pinned header covers full rows
 * beneath it.
 */
@Composable
private fun SearchSectionHeader(title: String) {
    DSText(
        text = title.uppercase(),
        color = DSColor.textQuaternary,
        style = DSFont.caption.copy(fontWeight = FontWeight.SemiBold),
        modifier = Modifier
            .fillMaxWidth()
            .background(DSColor.appBackground)
            .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 6.dp),
    )
}

/**
 * Tappable row with a 44 dp thumbnail beside a one-line title and an optional one-line subtitle.
 * What a tap does is left entirely to the caller's onClick.
 */
@Composable
internal fun ResultRow(
    title: String,
    subtitle: String,
    imageUrl: String?,
    onClick: () -> Unit,
) {
    // Gives dsClickable the interaction source it uses for this row's press feedback.
    val interaction = rememberDSInteraction()
    // The outer 8 dp padding comes before clip and dsClickable, so the rounded tap area is inset
    // from the list edge. The inner padding comes after them, so it lies inside that area and
    // makes it larger than the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .clip(RoundedCornerShape(DSRadius.button))
            .dsClickable(interaction.source, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The modifier alone fixes the on-screen size and rounded corners of the thumbnail; width
        // is handed to DSRemoteImage as given.
        DSRemoteImage(
            url = imageUrl,
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(6.dp)),
            width = 120,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            DSText(
                text = title,
                style = DSFont.bodySemibold,
                maxLines = 1,
            )
            // Every caller in this file passes an empty subtitle, so on this screen each row shows
            // its title alone.
            if (subtitle.isNotEmpty()) {
                DSText(
                    text = subtitle,
                    color = DSColor.textTertiary,
                    style = DSFont.footnote,
                    maxLines = 1,
                )
            }
        }
    }
}
