/*
 * Renders the detail page for either a VOD title or a series from state held in their view models.
 * DetailHost picks the screen by which group is non-null, checking VOD first. It remembers a view
 * model keyed on the group id and TMDB language. Each screen then calls load() from a
 * LaunchedEffect keyed on the selected variant id. Both screens share the same layout:
 * DetailScaffold shows a spinner or a scrolling column with a back button always on top, and
 * inside it come a Hero, actions, an inline error, info sections and horizontal rows that appear
 * only when their lists are non-empty. A tapped recommendation opens a catalog group only when its
 * title matches one.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylavia.android.PhoneState
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Account
import com.sylavia.core.model.Episode
import com.sylavia.core.network.TMDBCastMember
import com.sylavia.core.network.TMDBRecommendedMovie
import com.sylavia.core.network.TMDBVideo
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientProgressBar
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSIconButton
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.SeriesDetailViewModel
import com.sylavia.presentation.VODDetailViewModel
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.i18n.getContentLanguage
import com.sylavia.presentation.i18n.getTmdbLanguage

/**
 * Écrans de détail VOD et série : hero backdrop pleine largeur + overlay, synopsis,
 * genres, créateur/réalisateur, saisons + épisodes, cast, vidéos, recommandations.
 */

private fun preferredLanguages(main: MainViewModel, appState: PhoneState): List<String> =
    listOfNotNull(main.preferredLanguage, getContentLanguage(appState.language))

/**
 * The spinner replaces the page only while loading and no details exist yet. A reload after
 * details have arrived keeps the current page on screen instead of blanking it.
 */
@Composable
fun VODDetailScreen(
    viewModel: VODDetailViewModel,
    main: MainViewModel,
    actions: ContentActions,
    onBack: () -> Unit,
) {
    val s = LocalStrings.current
    // The effect runs on first composition and again whenever the selected variant id changes, so
    // picking another version triggers a fresh load.
    LaunchedEffect(viewModel.selectedVariant.id) { viewModel.load() }
    // The channel is read from the current variant on every recomposition and handed to the action
    // buttons, so they always act on the selected version.
    val channel = viewModel.selectedVariant.channel
    DetailScaffold(loading = viewModel.isLoading && viewModel.details == null, onBack = onBack) {
        Hero(backdropUrl = viewModel.displayBackdropURL, title = viewModel.displayTitle) {
            VodDetailMetaContent(viewModel)
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(22.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                VodDetailActions(actions, viewModel, main, s, channel)
            }
            // A load error is shown inline below the actions while the rest of the page stays
            // visible.
            viewModel.error?.let { DSText(s.message(it), color = DSColor.errorText) }
            InfoSections(viewModel.displayPlot, viewModel.displayGenres, s.directedBy, viewModel.displayDirector)
            if (viewModel.displayCast.isNotEmpty()) { SectionTitle(s.cast); CastRow(viewModel.displayCast) }
            if (viewModel.displayVideos.isNotEmpty()) { SectionTitle(s.videos); VideosRow(viewModel.displayVideos, s) }
            if (viewModel.displayRecommendations.isNotEmpty()) {
                SectionTitle(s.youMightAlsoLike)
                // Recommendations carry only a title, so the title is trimmed and compared with
                // catalog titles ignoring case, and the first match wins. For example, " dune "
                // matches a group titled "Dune". If nothing matches, the tap does nothing.
                RecommendationsRow(viewModel.displayRecommendations) { title ->
                    main.vodGroups.firstOrNull { it.title.equals(title.trim(), ignoreCase = true) }
                        ?.let { group -> actions.openVOD(group) }
                }
            }
        }
    }
}

@Composable
fun SeriesDetailScreen(
    viewModel: SeriesDetailViewModel,
    main: MainViewModel,
    appState: PhoneState,
    actions: ContentActions,
    onBack: () -> Unit,
) {
    val s = LocalStrings.current
    LaunchedEffect(viewModel.selectedVariant.id) { viewModel.load() }
    val series = viewModel.selectedVariant.series
    // The lambda is remembered with these four keys, so it stays the same instance across
    // recompositions. It reads main.profileId when called, not when created, so it uses the
    // current profile.
    val play: (Episode) -> Unit = remember(appState, viewModel, main, s) {
        { episode -> appState.openPlayer(viewModel.playRequest(episode, main.profileId, s)) }
    }
    // Unlike the VOD screen, the series page also needs the episode list to be empty before it
    // shows the spinner. Episodes that are already loaded are displayed while the details are
    // still fetching.
    DetailScaffold(
        loading = viewModel.isLoading && viewModel.details == null && viewModel.episodes.isEmpty(),
        onBack = onBack,
    ) {
        Hero(backdropUrl = viewModel.displayBackdropURL, title = viewModel.displayTitle) {
            SeriesDetailHeader(viewModel)()
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(22.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                with(SeriesDetailActions(viewModel, main, s, series, play)) { invoke() }
            }
            viewModel.error?.let { DSText(s.message(it), color = DSColor.errorText) }
            InfoSections(viewModel.displayPlot, viewModel.displayGenres, s.createdBy, viewModel.displayCreator)
            if (viewModel.seasons.isNotEmpty()) {
                SectionTitle(s.episodes)
                // The season chips appear only when there is more than one season. With a single
                // season, its episodes are listed directly under the title.
                if (viewModel.seasons.size > 1) {
                    // The selection is a position in the seasons list, not a season number. For
                    // example, with seasons [1, 3], index 1 selects season 3.
                    SeasonSelector(viewModel.seasons, viewModel.selectedSeasonIndex) { viewModel.selectedSeasonIndex = it }
                }
                // While isLoading is true, neither the episode row nor the "no episodes" text is
                // shown, even if an older episode list is still held.
                if (!viewModel.isLoading) {
                    val episodes = viewModel.currentSeasonEpisodes
                    if (episodes.isEmpty()) {
                        DSText(s.noEpisodes, style = DSFont.footnote, color = DSColor.textTertiary)
                    } else {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                            // Items are keyed by episode id so each card keeps its state when the
                            // list changes. LazyRow requires these keys to be unique within the
                            // season.
                            items(episodes.size, key = { episodes[it].id }) {
                                SeriesEpisodeItem(episodes, viewModel, main, play)(this, it)
                            }
                        }
                    }
                }
            }
            if (viewModel.displayCast.isNotEmpty()) { SectionTitle(s.cast); CastRow(viewModel.displayCast) }
            if (viewModel.displayVideos.isNotEmpty()) { SectionTitle(s.videos); VideosRow(viewModel.displayVideos, s) }
            if (viewModel.displayRecommendations.isNotEmpty()) {
                SectionTitle(s.youMightAlsoLike)
                RecommendationsRow(viewModel.displayRecommendations) { title ->
                    main.seriesGroups.firstOrNull { it.title.equals(title.trim(), ignoreCase = true) }
                        ?.let { group -> actions.openSeries(group) }
                }
            }
        }
    }
}

/* Scaffolding + hero --------------------------------------------------------- */

@Composable
private fun DetailScaffold(
    loading: Boolean,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // In a Box, later children draw on top. Declaring the back button after the content keeps it
    // above the hero image and visible during the spinner too.
    Box(Modifier.fillMaxSize().background(DSColor.appBackground)) {
        if (loading) {
            DSSpinner(Modifier.align(Alignment.Center), size = 34.dp)
        } else {
            // The whole page scrolls vertically as one column, while the rows nested inside it
            // scroll horizontally on their own.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { content() }
        }
        // The hero reaches the top edge of the screen, so the status-bar inset padding keeps the
        // button below the system bar.
        DSIconButton(
            onClick = onBack,
            modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars).padding(12.dp),
        ) {
            DSIcon(ZoltIcons.chevronLeft, 16f, Color.White)
        }
    }
}

@Composable
private fun Hero(backdropUrl: String?, title: String, actions: @Composable () -> Unit) {
    // BottomStart alignment places the title and meta column at the lower left, over the darkest
    // part of the gradient.
    Box(Modifier.fillMaxWidth().height(300.dp), contentAlignment = Alignment.BottomStart) {
        DSRemoteImage(backdropUrl, Modifier.fillMaxSize(), width = 1400) {
            Box(Modifier.fillMaxSize().background(DSColor.surfaceCard))
        }
        // The gradient is drawn after the image so it covers it. It runs from transparent at the
        // top, through half-opaque, to the full app background at the bottom, which keeps the
        // title readable and blends the hero into the page below.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(Color.Transparent, DSColor.appBackground.copy(alpha = 0.5f), DSColor.appBackground)
                )
            )
        )
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            DSText(title, style = DSFont.sectionTitle.copy(fontSize = 26.sp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                actions()
            }
        }
    }
}

@Composable
internal fun StarRating(value: Double) {
    Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
        // Each of the five stars compares value with its position. For value 3.4, stars 1 to 3 are
        // full, star 4 is half because 3.4 > 3, and star 5 is empty. Any fraction gives a half
        // star, so 3.05 also shows one. A value of 0 or less shows five empty stars, and anything
        // of 5 or more shows five full stars.
        for (i in 1..5) {
            DSIcon(
                when {
                    value >= i -> ZoltIcons.starFill
                    value > i - 1 -> ZoltIcons.starLeadingHalfFilled
                    else -> ZoltIcons.star
                },
                size = 13f,
                tint = DSColor.accentStart,
            )
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    DSText(text, style = DSFont.bodySemibold)
}

@Composable
private fun InfoSections(plot: String?, genres: List<String>, peopleLabel: String, peopleName: String?) {
    val s = LocalStrings.current
    // The synopsis section depends only on plot being non-null, so an empty string still produces
    // the heading.
    plot?.let {
        SectionTitle(s.synopsis)
        DSText(it, color = DSColor.textSecondary)
    }
    if (genres.isNotEmpty()) {
        SectionTitle(s.genres)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only the first character of each genre is uppercased. For example, "science fiction"
            // becomes "Science fiction".
            items(genres) { genre ->
                Box(
                    Modifier.clip(RoundedCornerShape(DSRadius.button))
                        .background(DSColor.surfaceCard)
                        .border(1.dp, DSColor.borderMedium, RoundedCornerShape(DSRadius.button))
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) { DSText(genre.replaceFirstChar { it.uppercase() }, style = DSFont.footnote) }
            }
        }
    }
    // The label is supplied by the caller: the director label on the VOD screen and the creator
    // label on the series screen. The section is omitted when no name is known.
    peopleName?.let {
        SectionTitle(peopleLabel)
        DSText(it, color = DSColor.textSecondary)
    }
}

/* Version picker */

@Composable
internal fun VersionPicker(
    language: String?,
    versions: List<Pair<String, String?>>,
    selectedKey: String?,
    onSelect: (String) -> Unit,
) {
    val s = LocalStrings.current
    val openSheet = LocalOpenPickerSheet.current
    val dsInteraction = rememberDSInteraction()
    // The whole pill is the click target. Each click builds a new sheet spec from the current
    // versions, marking as selected the option whose key equals selectedKey. For example, with
    // versions [("a","fr"), ("b",null)] and selectedKey "b", the second option is shown as the
    // original version and checked.
    Row(
        Modifier.clip(RoundedCornerShape(DSRadius.button))
            .background(DSColor.surfaceCard)
            .border(1.dp, DSColor.borderMedium, RoundedCornerShape(DSRadius.button))
            .dsClickable(
                dsInteraction.source,
                onClick = {
                    openSheet(
                        PickerSheetSpec(
                            title = s.languageTitle,
                            options = versions.map { (key, lang) ->
                                PickerOption(
                                    title = lang?.let { s.contentLanguage(it) } ?: s.originalVersion,
                                    selected = key == selectedKey,
                                    onSelect = { onSelect(key) },
                                )
                            },
                        )
                    )
                },
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DSIcon(ZoltIcons.globe, size = 12.5f, tint = DSColor.textSecondary)
        // The pill label uses the same rule as the sheet options: a null language shows the
        // original-version label.
        DSText(language?.let { s.contentLanguage(it) } ?: s.originalVersion, style = DSFont.footnote, color = DSColor.textSecondary)
        // The right chevron is rotated 90 degrees so it points downward, suggesting a drop-down.
        DSIcon(ZoltIcons.chevronRight, size = 10f, tint = DSColor.textTertiary, modifier = Modifier.rotate(90f))
    }
}

@Composable
private fun SeasonSelector(seasons: List<Int>, selected: Int, onSelect: (Int) -> Unit) {
    val s = LocalStrings.current
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The chips are built by index, so the highlighted chip is the one whose position equals
        // selected. Each chip keeps its own interaction state.
        items(seasons.size) { index ->
            val interaction = rememberDSInteraction()
            val shape = RoundedCornerShape(DSRadius.tab)
            Box(
                Modifier.clip(shape)
                    .background(if (index == selected) DSColor.brandPrimary else DSColor.surfaceCard)
                    .dsClickable(interaction.source, onClick = { onSelect(index) })
                    .padding(horizontal = 20.dp, vertical = 11.dp),
            ) { DSText(s.season(seasons[index]), style = DSFont.callout) }
        }
    }
}

@Composable
internal fun EpisodeCard(episode: Episode, resume: Double?, onClick: () -> Unit) {
    val interaction = rememberDSInteraction()
    Column(
        Modifier.width(220.dp).dsClickable(interaction.source, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(Modifier.size(width = 220.dp, height = 124.dp).clip(RoundedCornerShape(DSRadius.card))) {
            DSRemoteImage(episode.thumbnailURL, Modifier.fillMaxSize(), width = 500) {
                Box(Modifier.fillMaxSize().background(DSColor.surfaceCard))
            }
            DSIcon(ZoltIcons.playCircleFill, 34f, Color.White.copy(alpha = 0.9f), Modifier.align(Alignment.Center))
            DSText(
                episode.episodeNumber.toString(),
                Modifier.align(Alignment.BottomStart).padding(8.dp),
                style = DSFont.mono,
                color = Color.White.copy(alpha = 0.85f),
            )
            // The progress bar appears only when a resume value exists. Episodes with no saved
            // position show no bar at all.
            if (resume != null) {
                DSGradientProgressBar(resume.toFloat(), Modifier.align(Alignment.BottomCenter))
            }
        }
        DSText(
            SeriesDetailViewModel.episodeDisplayTitle(episode.title),
            style = DSFont.caption,
            color = DSColor.textSecondary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/* Cast + vidéos + recommandations */

@Composable
private fun CastRow(cast: List<TMDBCastMember>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
        // Cast members are keyed by id. If the profile image URL is null, a person icon is drawn
        // in the circle instead.
        items(cast, key = { it.id }) { member ->
            Column(
                Modifier.width(84.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier.size(84.dp).clip(CircleShape).background(DSColor.surfaceCard),
                    contentAlignment = Alignment.Center,
                ) {
                    if (member.profileURL != null) {
                        DSRemoteImage(member.profileURL, Modifier.fillMaxSize(), width = 180)
                    } else {
                        DSIcon(ZoltIcons.person, 24f, DSColor.textTertiary)
                    }
                }
                DSText(member.name, maxLines = 1, textAlign = TextAlign.Center)
                // A null character becomes an empty string, so every cast card keeps the same two
                // text lines under the photo.
                DSText(member.character.orEmpty(), style = DSFont.caption, color = DSColor.textTertiary, maxLines = 2, textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
private fun VideosRow(videos: List<TMDBVideo>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        // Videos are keyed by their key field, which therefore must be unique within the list.
        items(videos, key = { it.key }) { video ->
            Box(
                Modifier.size(width = 280.dp, height = 158.dp)
                    .clip(RoundedCornerShape(DSRadius.card))
                    .background(DSColor.surfaceCard),
                contentAlignment = Alignment.Center,
            ) {
                DSRemoteImage(video.thumbnailURL, Modifier.fillMaxSize(), width = 560)
                DSIcon(ZoltIcons.playCircleFill, 42f, Color.White.copy(alpha = 0.9f))
            }
        }
    }
}

@Composable
private fun RecommendationsRow(movies: List<TMDBRecommendedMovie>, onOpen: (String) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        // onOpen receives the movie's title rather than its id, which is why callers look up
        // catalog groups by title.
        items(movies, key = { it.id }) { movie ->
            Column(
                Modifier.width(118.dp).dsClickable(rememberDSInteraction().source, onClick = { onOpen(movie.title) }),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Box(Modifier.size(118.dp, 175.dp).clip(RoundedCornerShape(DSRadius.card)).background(DSColor.surfaceCard)) {
                    DSRemoteImage(movie.posterURL, Modifier.fillMaxSize(), width = 300)
                }
                DSText(movie.title, maxLines = 1)
                DSText(movie.meta, style = DSFont.caption, color = DSColor.textSecondary, maxLines = 1)
            }
        }
    }
}

/* Hôte : instancie les ViewModels selon la cible de la route */

@Composable
fun DetailHost(
    vodGroup: VODGroup?,
    seriesGroup: SeriesGroup?,
    account: Account,
    main: MainViewModel,
    appState: PhoneState,
    actions: ContentActions,
    onBack: () -> Unit,
) {
    val env = appState.env
    // The VOD branch is checked first, so when both groups are set only the VOD page appears. When
    // both are null, nothing is rendered.
    when {
        vodGroup != null -> {
            // The view model survives recomposition until the group id or the TMDB language
            // changes. A language switch therefore rebuilds it and loads again. Other arguments,
            // such as account, profileId and preferredLanguages, are captured only at creation,
            // while userAgent is passed as a lambda so its latest value is read on each use.
            val viewModel = remember(vodGroup.id, getTmdbLanguage(appState.language)) {
                VODDetailViewModel(
                    group = vodGroup,
                    account = account,
                    profileId = main.profileId,
                    cacheManager = env.cacheManager,
                    httpClient = env.httpClient,
                    userAgent = { main.userAgent },
                    tmdbLanguage = getTmdbLanguage(appState.language),
                    preferredLanguages = preferredLanguages(main, appState),
                )
            }
            VODDetailScreen(viewModel, main, actions, onBack)
        }
        seriesGroup != null -> {
            val viewModel = remember(seriesGroup.id, getTmdbLanguage(appState.language)) {
                SeriesDetailViewModel(
                    group = seriesGroup,
                    account = account,
                    httpClient = env.httpClient,
                    userAgent = { main.userAgent },
                    tmdbLanguage = getTmdbLanguage(appState.language),
                    preferredLanguages = preferredLanguages(main, appState),
                    resumePosition = { streamKey -> env.cacheManager.resumePosition(streamKey, main.profileId) },
                )
            }
            SeriesDetailScreen(viewModel, main, appState, actions, onBack)
        }
    }
}
