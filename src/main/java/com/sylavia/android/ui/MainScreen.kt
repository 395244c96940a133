/*
 * Runs the phone app's main shell: tab content fills the space above a bottom tab bar, and
 * overlays (title detail, search, category picker, long-press menu, modal cards and a shared
 * picker sheet) are stacked above it in one Box, drawn in that order. MainScreen owns all
 * navigation state as remembered Compose state plus one MainViewModel. Child composables get state
 * values and lambdas that write back into MainScreen, so they never hold navigation themselves.
 * ContentActions routes taps from grids and posters back here. Effects keyed on view-model, sync
 * and updater state open paywall, list-full and update modals, and one BackHandler closes layers
 * in a fixed priority order.
 */
package com.sylavia.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.sylavia.android.PhoneState
import com.sylavia.core.catalog.ContentGrouper
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Account
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.ProLimits
import com.sylavia.core.model.WatchProgress
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientProgressBar
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSModalBackdrop
import com.sylavia.designsystem.components.DSProBadge
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.LibraryList
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.i18n.Strings
import com.sylavia.presentation.i18n.getTmdbLanguage

@Composable
fun MainScreen(
    appState: PhoneState,
    account: Account,
    profileId: String,
    logo: ImageBitmap?,
) {
    // Everything below reads services from the app environment. The model, the effects and the
    // modal cards all share the same sync coordinator and HTTP client.
    val env = appState.env
    val scope = rememberCoroutineScope()
    val sync = env.sync
    // remember has no keys, so the model is built once while MainScreen stays in composition. A
    // later account or profileId argument does not rebuild it. The language and library-limit
    // values are passed as lambdas, so each call reads the current app language and Pro status
    // without recreating the model.
    val model = remember {
        MainViewModel(
            account = account,
            profileId = profileId,
            cacheManager = env.cacheManager,
            scope = scope,
            httpClient = env.httpClient,
            syncHooks = sync,
            tmdbLanguage = { getTmdbLanguage(appState.language) },
            libraryLimit = { ProLimits.library(sync.isPro) },
        )
    }

    // Tab index used by the when below: 0 is Live, 1 is Movies, 2 is Series, and any other value
    // shows the More tab.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Null shows the More tab's menu. A value shows that page under a back header. The value is
    // kept across tab switches, so returning to More reopens the same page.
    var morePage by remember { mutableStateOf<MorePage?>(null) }
    // When non-null we're on a Movies/Series hub's category route.
    // Reset when the user switches tabs.
    var catalogRoute by remember { mutableStateOf<CatalogRoute?>(null) }
    // Selected Live category id (null = All) — owned here so the selection
    // outlives LiveTab leaving composition on a tab switch.
    var liveCategoryId by remember { mutableStateOf<String?>(null) }
    // Which browse type's category picker is open (null = closed) — opened
    // from the Live tab or a hub.
    var categoryPicker by remember { mutableStateOf<CategoryPicker?>(null) }
    // Each of these flags adds one overlay layer. The Box below draws the overlays, and the
    // BackHandler closes them one at a time.
    var isSearchOpen by remember { mutableStateOf(false) }
    // At most one of openVod and openSeries is set at a time, because each open action in
    // ContentActions clears the other.
    var openVod by remember { mutableStateOf<VODGroup?>(null) }
    var openSeries by remember { mutableStateOf<SeriesGroup?>(null) }
    var modal by remember { mutableStateOf<PhoneModal?>(null) }
    var pickerSheet by remember { mutableStateOf<PickerSheetSpec?>(null) }
    // First-open gate per hub.
    val shownHubs = remember { mutableSetOf<String>() }
    // Non-null = a content long-press menu sheet is open on this entry.
    var menuTarget by remember { mutableStateOf<ContentMenuTarget?>(null) }

    // Keyed on the model, which never changes here, so the initial catalog load runs once per
    // MainScreen composition.
    LaunchedEffect(model) { model.loadInitialData() }

    // Re-read the local lists whenever watch progress or synced data changes.
    LaunchedEffect(appState.watchProgressVersion, sync.syncVersion) {
        // This also runs on first composition. After that it runs again each time either version
        // counter changes.
        model.refreshLocalLists()
    }

    // Sync the library lists when a library page is entered or left.
    LaunchedEffect(morePage) {
        // Keyed on morePage, so the effect restarts on every page change. It calls
        // syncLibraryLists only when the new value is one of MorePage.libraryPages.
        if (morePage in MorePage.libraryPages) sync.syncLibraryLists()
    }

    // Hitting a library cap opens the list-full notice (Pro) or the paywall.
    LaunchedEffect(model.libraryLimitReached) {
        // The view model sets libraryLimitReached to the list that hit its cap. When the effect
        // restarts after that value is cleared to null, it returns here without acting.
        val list = model.libraryLimitReached ?: return@LaunchedEffect
        // Pro users get the list-full notice. Free users get the paywall, and its reason depends
        // on the list: Favorites maps to ProReason.Favorites, and any other list maps to
        // ProReason.WatchLater.
        modal = if (sync.isPro) {
            PhoneModal.ListFull(list)
        } else {
            PhoneModal.Pro(
                if (list == LibraryList.Favorites) ProReason.Favorites else ProReason.WatchLater,
            )
        }
        // Clearing the value lets the same list trigger the effect again the next time its cap is
        // hit. Without the reset, a second hit on Favorites would leave the key unchanged and
        // nothing would open.
        model.libraryLimitReached = null
    }

    // Offer a discovered update when nothing else is showing, unless that
    // version was already dismissed.
    val updater = env.updater
    LaunchedEffect(updater.state) {
        // Nothing happens unless the current updater state offers a version.
        val version = updater.state.offeredVersion() ?: return@LaunchedEffect
        // An open modal is never replaced, and a version the user dismissed is not offered again.
        // The check runs only when updater.state changes, so an offer that was blocked by another
        // modal waits for the next state change.
        if (modal == null && updater.dismissedVersion != version) {
            modal = PhoneModal.Update
        }
    }

    // Remembered per model, so grids and posters get stable callbacks. Each lambda only writes
    // MainScreen state or calls into PhoneState, and that is how a tap deep in a grid opens a
    // detail, a player or the long-press menu.
    val actions = remember(model) {
        ContentActions(
            playLive = { group, shown -> appState.openLivePlayer(profileId, group, shown) },
            play = { request -> appState.openPlayer(request) },
            openVOD = { group -> openSeries = null; openVod = group },
            openSeries = { group -> openVod = null; openSeries = group },
            resume = { progress -> appState.openResumePlayer(profileId, progress) },
            openMenu = { target -> menuTarget = target },
        )
    }

    // System back closes the topmost overlay first, then leaves sub-pages and
    // finally returns to the first tab.
    val isDetailOpen = openVod != null || openSeries != null
    // selectedTab != 0 keeps the handler enabled on the Movies, Series and More tabs, so back
    // returns to Live. Only on Live with nothing open is the handler disabled, and the system
    // handles back itself.
    val hasOverlay = pickerSheet != null || modal != null || menuTarget != null ||
        isSearchOpen || categoryPicker != null || isDetailOpen ||
        morePage != null || catalogRoute != null || selectedTab != 0
    BackHandler(enabled = hasOverlay) {
        // Each back press closes exactly one layer, topmost first. For example, with search open
        // and a picker sheet on top, the first press closes the sheet and the second closes
        // search. After that, a press on a hub category route returns to the hub home, and the
        // next one returns to Live.
        when {
            pickerSheet != null -> pickerSheet = null
            modal != null -> modal = null
            menuTarget != null -> menuTarget = null
            isSearchOpen -> isSearchOpen = false
            categoryPicker != null -> categoryPicker = null
            // Clears both detail targets, because either one alone makes isDetailOpen true.
            isDetailOpen -> { openVod = null; openSeries = null }
            morePage != null -> morePage = null
            catalogRoute != null -> catalogRoute = null
            else -> selectedTab = 0
        }
    }

    // Any descendant can open the shared picker sheet by calling the provided lambda, as TopBar
    // does for its language menu, without a callback passed through every layer. The sheet is
    // drawn as the Box's last child, so it appears above modals.
    CompositionLocalProvider(LocalOpenPickerSheet provides { pickerSheet = it }) {
    Box(
        modifier = Modifier.fillMaxSize().background(DSColor.appBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // The full-screen loader appears only until content has loaded once. Later catalog reloads
        // keep the tabs visible while isLoadingCatalog is true.
        if (!model.hasLoadedContent && model.isLoadingCatalog) {
            LoadingState(model)
        } else {
            Column(Modifier.fillMaxSize()) {
                // weight(1f) gives tab content all the height the tab bar leaves free.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    when (selectedTab) {
                        // The Live category id lives in MainScreen rather than LiveTab, so the
                        // chosen category survives LiveTab leaving composition. The trailing
                        // lambda opens the category picker for live content.
                        0 -> LiveTab(model, actions, liveCategoryId) {
                            categoryPicker = CategoryPicker(ContentType.Live)
                        }
                        // Both hubs share one catalogRoute. The tab bar clears it on every
                        // selection, so a Movies route never shows up in Series.
                        1 -> HubTab(
                            type = ContentType.Vod,
                            model = model,
                            actions = actions,
                            shownHubs = shownHubs,
                            route = catalogRoute,
                            onRouteChange = { catalogRoute = it },
                            onCategoryButtonClick = {
                                categoryPicker = CategoryPicker(ContentType.Vod)
                            },
                        )
                        // Same shape as the Movies hub. Only the content type and the picker type
                        // differ.
                        2 -> HubTab(
                            type = ContentType.Series,
                            model = model,
                            actions = actions,
                            shownHubs = shownHubs,
                            route = catalogRoute,
                            onRouteChange = { catalogRoute = it },
                            onCategoryButtonClick = {
                                categoryPicker = CategoryPicker(ContentType.Series)
                            },
                        )
                        else -> MoreTab(appState, model, actions, morePage, { morePage = it }) { modal = it }
                    }
                }
                // A tab tap always clears the hub route. It clears morePage only when the tapped
                // tab is already selected, so re-tapping More returns to its menu, while leaving
                // More and coming back keeps the open page. liveCategoryId is never reset here.
                NotchTabBar(
                    selectedIndex = selectedTab,
                    onSelect = { index ->
                        if (index == selectedTab) morePage = null
                        // Leaving the hubs (or re-tapping the active one) drops
                        // back to the hub's home screen.
                        catalogRoute = null
                        selectedTab = index
                    },
                    onSearch = { isSearchOpen = true },
                )
            }
        }

        // DetailHost gets both targets. Its onBack clears both, which mirrors the BackHandler
        // branch.
        if (isDetailOpen) {
            DetailHost(
                vodGroup = openVod,
                seriesGroup = openSeries,
                account = account,
                main = model,
                appState = appState,
                actions = actions,
                onBack = { openVod = null; openSeries = null },
            )
        }

        // Search opens on top of the content.
        if (isSearchOpen) {
            // The trailing lambda closes search. Search is drawn after the detail, so it sits
            // above an open detail.
            SearchScreen(model, actions) { isSearchOpen = false }
        }

        // Category picker. Live stores the selected category; hubs navigate to
        // that category's route, with a reset back to the hub home.
        categoryPicker?.let { picker ->
            if (picker.type == ContentType.Live) {
                // For Live, the All entry is always offered (showsAll true). Picking an entry
                // stores its id, with null meaning All, and closes the picker.
                CategorySheet(
                    model = model,
                    type = picker.type,
                    selectedId = liveCategoryId,
                    showsAll = true,
                    onSelectCategory = { id -> liveCategoryId = id; categoryPicker = null },
                    onDismiss = { categoryPicker = null },
                )
            } else {
                // On the hub home the route is null, so showsAll is false. The catalog-home option
                // is then the selected one, and neither All nor any category is marked. Picking an
                // entry replaces the route, and picking All gives CatalogRoute(null), the
                // all-titles grid.
                CategorySheet(
                    model = model,
                    type = picker.type,
                    selectedId = catalogRoute?.categoryId,
                    showsAll = catalogRoute != null,
                    onSelectCategory = { id ->
                        catalogRoute = CatalogRoute(categoryId = id)
                        categoryPicker = null
                    },
                    onCatalogHome = { catalogRoute = null; categoryPicker = null },
                    onDismiss = { categoryPicker = null },
                )
            }
        }

        // Content long-press menu.
        menuTarget?.let { target ->
            ContentMenuSheet(target, model, actions) { menuTarget = null }
        }

        // Modals ride on the shared DSModalBackdrop.
        modal?.let { m ->
            DSModalBackdrop(onDismiss = { modal = null })
            // The safeDrawing insets plus 16dp padding keep cards clear of system bars and
            // cutouts. The scrolling Column lets a tall card fit on a short screen.
            Box(
                modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Exhaustive over PhoneModal. Several cards switch to another modal instead of
                    // closing: Auth goes to QrScan, Pro goes to Auth, and the profile editor goes
                    // back to the switcher.
                    when (m) {
                        // The QR option swaps this card for the scan card in place, without
                        // closing the modal first.
                        PhoneModal.Auth -> AuthCard(
                            sync = sync,
                            onShowQr = { modal = PhoneModal.QrScan },
                            onClose = { modal = null },
                        )
                        // The scan card uses the same sync coordinator and HTTP client that the
                        // rest of the screen uses.
                        PhoneModal.QrScan -> QrScanCard(
                            sync = sync,
                            http = env.httpClient,
                            onClose = { modal = null },
                        )
                        is PhoneModal.SourceEditor -> LoginScreen(
                            appState = appState,
                            bitmap = logo,
                            onSuccess = { modal = null; appState.reloadActiveAccount() },
                            source = m.source,
                            onClose = { modal = null },
                        )
                        // The profile list is read on each recomposition of this card. Selecting a
                        // profile closes the modal before switching, so the switcher is not left
                        // over a reloading profile.
                        PhoneModal.ProfileSwitcher -> {
                            val profiles = env.profileCoordinator.profiles
                            ProfileSwitcherCard(
                                profiles = profiles,
                                selectedId = env.profileCoordinator.activeProfile?.id,
                                onSelect = { p ->
                                    modal = null
                                    env.profileCoordinator.switchTo(p.id)
                                },
                                onAdd = {
                                    modal = if (!sync.isPro && env.profileCoordinator.profiles.size >= 1) {
                                        // A free user who already has at least one profile gets
                                        // the paywall. For example, one profile and not Pro gives
                                        // Pro(Profiles). A Pro user, or a free user with no
                                        // profiles, gets ProfileEditor(null), the blank form for a
                                        // new profile.
                                        PhoneModal.Pro(ProReason.Profiles)
                                    } else {
                                        PhoneModal.ProfileEditor(null)
                                    }
                                },
                                onEdit = { p -> modal = PhoneModal.ProfileEditor(p) },
                                onCancel = { modal = null },
                            )
                        }
                        is PhoneModal.ProfileEditor -> {
                            // The coordinator is read once here and used by every callback of this
                            // card.
                            val coordinator = env.profileCoordinator
                            // A null profile means the form creates a new profile. A non-null
                            // profile is edited through copy, with its name and child flag
                            // replaced.
                            val existing = m.profile
                            ProfileFormCard(
                                profile = existing,
                                onSave = { name, isKids ->
                                    if (existing != null) coordinator.updateProfile(existing.copy(name = name, isChild = isKids))
                                    else coordinator.createProfile(name = name, isKids = isKids)
                                    modal = PhoneModal.ProfileSwitcher   // back to list
                                },
                                onClose = { modal = null },
                                onDelete = if (existing != null && coordinator.profiles.size > 1) {
                                    { coordinator.deleteProfile(existing.id); modal = PhoneModal.ProfileSwitcher }
                                } else null,
                                onBack = { modal = PhoneModal.ProfileSwitcher },
                            )
                        }
                        is PhoneModal.Pro -> ProUpgradeCard(
                            sync = sync,
                            http = env.httpClient,
                            reason = m.reason,
                            onSignIn = { modal = PhoneModal.Auth },
                            onClose = { modal = null },
                        )
                        is PhoneModal.ListFull -> ListFullCard(
                            list = m.list,
                            onClose = { modal = null },
                        )
                        // The card gets the app-wide scope rather than this composition's scope,
                        // so work it launches is not cancelled when the modal leaves composition.
                        PhoneModal.Update -> UpdateCard(
                            updater = updater,
                            scope = env.appScope,
                            onClose = { modal = null },
                        )
                    }
                }
            }
        }

        // Drawn last, so the picker sheet covers every other layer. That matches the BackHandler
        // closing it first.
        pickerSheet?.let { spec -> PickerSheet(spec = spec, onClose = { pickerSheet = null }) }
    }
    }
}

// TopBar composable: a centred title, with a back button or a language globe button at the start.
@Composable
private fun TopBar(title: String, model: MainViewModel, onBack: (() -> Unit)? = null) {
    // Strings are read here so the language option list built on tap uses the current locale.
    val strings = LocalStrings.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 8.dp),
    ) {
        // The 56dp side padding keeps a long title clear of the 44dp button at the start, which
        // sits inside the bar's 8dp padding. maxLines = 1 stops a long title from growing the 48dp
        // bar.
        DSText(title, modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp), style = DSFont.bodySemibold, maxLines = 1)
        Box(modifier = Modifier.align(Alignment.CenterStart)) {
            // A back callback replaces the language globe. The two never appear together.
            if (onBack != null) {
                val interaction = rememberDSInteraction()
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(DSRadius.button))
                        .dsClickable(interaction.source, onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { DSIcon(ZoltIcons.chevronLeft, 16.dp, DSColor.textPrimary) }
            } else {
                // This needs the LocalOpenPickerSheet provider that MainScreen sets up around its
                // content.
                val openPickerSheet = LocalOpenPickerSheet.current
                val interaction = rememberDSInteraction()
                // The option list is built when tapped, so it reflects the current languages and selection.
                val openLanguagePicker = remember(strings, model, openPickerSheet) {
                {
                    // The list is built on each tap, inside a lambda remembered on strings, model
                    // and the sheet opener. The first option clears the language filter and is
                    // selected when preferredLanguage is null. For example, with two available
                    // languages and the second chosen, there are three options and the third is
                    // selected.
                    val options = listOf(
                        PickerOption(strings.allLanguages, model.preferredLanguage == null) { model.preferredLanguage = null },
                    ) + model.availableLanguages.map { language ->
                        PickerOption(strings.contentLanguage(language), model.preferredLanguage == language) { model.preferredLanguage = language }
                    }
                    // Each option's callback writes model.preferredLanguage, which changes what
                    // the filtered lists on every tab return.
                    openPickerSheet(PickerSheetSpec(strings.languageTitle, options))
                }
                }
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(DSRadius.button))
                        .dsClickable(interaction.source, onClick = openLanguagePicker),
                    contentAlignment = Alignment.Center,
                ) {
                    DSIcon(ZoltIcons.globe, 18.dp, DSColor.textPrimary)
                    // The small gradient dot on the globe marks an active language filter. It
                    // disappears once All languages is chosen again.
                    if (model.preferredLanguage != null) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(9.dp)
                                .size(7.dp)
                                .background(brush = DSGradient.accent, shape = CircleShape),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun LiveTab(
    model: MainViewModel,
    actions: ContentActions,
    selectedCategoryId: String?,
    onPickCategory: () -> Unit,
) {
    val strings = LocalStrings.current
    // If the stored id no longer matches any category, for example after the catalog reloads, the
    // label falls back to All channels instead of showing a stale name.
    val label = if (selectedCategoryId != null) {
        model.categories.firstOrNull { it.id == selectedCategoryId }?.name ?: strings.allChannels
    } else {
        strings.allChannels
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        // No onBack is passed, so the Live bar always shows the language globe.
        TopBar(strings.liveTv, model)

        CategoryButton(
            icon = ZoltIcons.tv,
            label = label,
            onClick = onPickCategory,
        )
        // Keyed by category so each category gets its own grid state.
        key(selectedCategoryId) {
            // Null shows all filtered groups. Otherwise only that category's groups are shown. The
            // category id is also passed down so each cell can choose which channel variant to
            // show for it.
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
    // The order of modifiers matters. Clip before background and border gives the rounded card,
    // and the click handler comes before the inner padding, so the whole card including its
    // padding is tappable.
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
        // The leading icon is tinted with the accent color. The label takes the remaining width
        // through weight(1f).
        DSIcon(icon, size = 14.dp, tint = DSColor.accentStart)
        DSText(
            text = label,
            modifier = Modifier.weight(1f),
            style = DSFont.bodyMedium,
            maxLines = 1,
        )
        // The right chevron rotated 90 degrees points down, drawing the button as a dropdown.
        DSIcon(
            ZoltIcons.chevronRight,
            size = 12.dp,
            tint = DSColor.textTertiary,
            modifier = Modifier.rotate(90f),
        )
    }
}

@Composable
private fun CategorySheet(
    model: MainViewModel,
    type: ContentType,
    selectedId: String?,
    showsAll: Boolean,
    onSelectCategory: (String?) -> Unit,
    onCatalogHome: (() -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    // Categories come already filtered for this content type. The option counts below are lambdas,
    // so each count is computed only when the picker asks for it.
    val cats = model.filteredCategories(type)
    // The All option's count is the size of the filtered list for the type. For example, Vod uses
    // filteredVODGroups.size.
    val (allLabel, allCount) = when (type) {
        ContentType.Live -> strings.allChannels to model.filteredLiveGroups.size
        ContentType.Vod -> strings.allMovies to model.filteredVODGroups.size
        ContentType.Series -> strings.allSeries to model.filteredSeriesGroups.size
    }
    val options = buildList {
        // The catalog-home option exists only when a callback is given, which is the hub case. It
        // is selected exactly when showsAll is false.
        onCatalogHome?.let { add(PickerOption(strings.catalogHome, selected = !showsAll) { it() }) }
        // All is selected only when All is allowed and no category is chosen. A hub on
        // CatalogRoute(null) gets All selected, while the hub home (showsAll false) leaves it
        // unselected.
        add(
            PickerOption(
                allLabel,
                selected = showsAll && selectedId == null,
                count = remember(allCount) { { allCount } },
                onSelect = remember(onSelectCategory) { { onSelectCategory(null) } },
            ),
        )
        // Counts and select callbacks are remembered with the category and type as keys, so the
        // lambdas keep their identity between recompositions and change only when their inputs do.
        cats.forEach { c ->
            add(
                PickerOption(
                    c.name,
                    selected = showsAll && selectedId == c.id,
                    count = remember(type, model, c) {
                        {
                            // The per-category count uses the same filtered query the grid would
                            // show for that category, so the number matches what opening the
                            // category displays.
                            when (type) {
                                ContentType.Live -> model.filteredLiveGroups(c.id).size
                                ContentType.Vod -> model.filteredVODGroups(c.id).size
                                ContentType.Series -> model.filteredSeriesGroups(c.id).size
                            }
                        }
                    },
                    onSelect = remember(onSelectCategory, c) { { onSelectCategory(c.id) } },
                ),
            )
        }
    }
    // The sheet is titled with the categories string. onDismiss closes it without changing the
    // selection.
    PickerSheet(PickerSheetSpec(strings.categories, options), onDismiss)
}

@Composable
private fun HubTab(
    type: ContentType,
    model: MainViewModel,
    actions: ContentActions,
    shownHubs: MutableSet<String>,
    route: CatalogRoute?,
    onRouteChange: (CatalogRoute?) -> Unit,
    onCategoryButtonClick: () -> Unit,
) {
    val strings = LocalStrings.current
    // Movies get the film icon. Every other type shown here (Series) gets the stacked-rectangles
    // icon.
    val typeIcon: ImageVector = when (type) {
        ContentType.Vod -> ZoltIcons.film
        else -> ZoltIcons.playRectangleOnRectangle
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // On a category route the bar shows back, which returns to the hub home. On the home it
        // shows the language globe.
        TopBar(
            title = when (type) {
                ContentType.Vod -> strings.movies
                else -> strings.series
            },
            model = model,
            onBack = if (route != null) remember(onRouteChange) { { onRouteChange(null) } } else null,
        )
        // The hub home shows the category button, labeled as the catalog home, above ContentHub.
        // ContentHub's see-all links turn into routes: a category id becomes CatalogRoute(id), and
        // see-all on the whole catalog becomes CatalogRoute(null).
        if (route == null) {
            CategoryButton(
                icon = typeIcon,
                label = strings.catalogHome,
                onClick = onCategoryButtonClick,
            )
            // Remembered on onRouteChange, so ContentHub receives stable callbacks.
            val onOpenCategory = remember(onRouteChange) { { id: String -> onRouteChange(CatalogRoute(id)) } }
            val onAll = remember(onRouteChange) { { onRouteChange(CatalogRoute(null)) } }
            ContentHub(type, model, actions, shownHubs, onSeeAllCategory = onOpenCategory, onSeeAllCatalog = onAll)
        } else {
            // A category route is titled with that category's name, or with the generic category
            // string when the id is not found. The null route is titled All movies or All series,
            // depending on the type.
            val title = when {
                route.categoryId != null ->
                    model.categories.firstOrNull { it.id == route.categoryId }?.name ?: strings.category
                type == ContentType.Vod -> strings.allMovies
                else -> strings.allSeries
            }
            CategoryButton(icon = typeIcon, label = title, onClick = onCategoryButtonClick)
            // Keyed by category so the grid starts fresh when the category changes
            key(route.categoryId) {
                // The same null-or-id choice as on the Live tab selects the list. The key around
                // this block gives each category a fresh grid state.
                if (type == ContentType.Vod) {
                    VODCatalogGrid(
                        if (route.categoryId == null) model.filteredVODGroups
                        else model.filteredVODGroups(route.categoryId),
                        model,
                        actions,
                    )
                } else {
                    SeriesCatalogGrid(
                        if (route.categoryId == null) model.filteredSeriesGroups
                        else model.filteredSeriesGroups(route.categoryId),
                        model,
                        actions,
                    )
                }
            }
        }
    }
}

@Composable
fun ChannelGrid(
    groups: List<LiveChannelGroup>,
    viewModel: MainViewModel,
    actions: ContentActions,
    categoryId: String? = null
) {
    // Always two fixed columns. Cells are keyed by group id, so each cell's state follows its
    // group when the list reorders.
    AdaptiveGrid(
        items = groups,
        minCellSize = 0.dp,
        key = { it.id },
        cells = GridCells.Fixed(2)
    ) {
        ChannelCellFor(group = it, vm = viewModel, actions = actions, categoryId = categoryId)
    }
}

@Composable
private fun ChannelCellFor(
    group: LiveChannelGroup,
    vm: MainViewModel,
    actions: ContentActions,
    categoryId: String? = null,
    selected: Boolean = false,
    compactMetadata: Boolean = false
) {
    // The shown value comes from the view model, based on the category and the selected flag. The
    // same value feeds the EPG lookup, the favorite toggle, the menu and playback, so all of them
    // act on the channel the cell displays.
    val shown = vm.liveVariantToShow(group, categoryId, selected)
    ChannelCell(
        channel = shown.channel,
        name = group.title,
        tag = group.version,
        isFavorite = vm.isFavorite(group),
        info = vm.liveGroupEPG(group, shown),
        onAppear = remember(vm, group, shown) {
            { vm.loadShortEPG(group, shown) }
        },
        // With compactMetadata the favorite action opens the context menu instead.
        onToggleFavorite = remember(vm, actions, group, shown, compactMetadata) {
            {
                // In compact mode, used on the Favorites page, the favorite action opens the
                // long-press menu for the shown channel instead of unfavoriting it at once.
                if (compactMetadata) actions.openMenu(ContentMenuTarget.Live(group, shown))
                else vm.toggleFavorite(group, shown)
            }
        },
        onClick = remember(actions, group, shown) { { actions.playLive(group, shown) } }
    )
}

@Composable
fun VODPoster(
    group: VODGroup,
    viewModel: MainViewModel,
    actions: ContentActions,
    selected: Boolean = false
) {
    // The poster and the favorite target come from the group's primary variant. ids collects every
    // variant's channel id, so a movie counts as a favorite if any of its versions is.
    val primary = group.primary.channel
    val ids = group.variants.map { it.channel.id }
    PosterCell(
        title = group.title,
        posterUrl = primary.logoURL,
        isFavorite = viewModel.isFavorite(ids),
        onClick = remember(actions, group) { { actions.openVOD(group) } },
        onLongClick = remember(selected, actions, group, viewModel, ids, primary) {
            {
                // On library pages, where selected is true, a long press opens the menu. Elsewhere
                // it calls toggleFavorite with every variant id and the primary's id.
                if (selected) actions.openMenu(ContentMenuTarget.Vod(group))
                else viewModel.toggleFavorite(ids, primary.id)
            }
        },
        versionCount = group.languages.size,
        progress = viewModel.watchProgressFraction(group)
    )
}

@Composable
fun SeriesPoster(
    group: SeriesGroup,
    viewModel: MainViewModel,
    actions: ContentActions,
    selected: Boolean = false
) {
    // Same pattern as VODPoster, but using the series ids and cover. Unlike movies, no
    // watch-progress bar is passed.
    val primary = group.primary.series
    val ids = group.variants.map { it.series.id }
    PosterCell(
        title = group.title,
        posterUrl = primary.coverURL,
        isFavorite = viewModel.isFavorite(ids),
        onClick = remember(actions, group) { { actions.openSeries(group) } },
        onLongClick = remember(selected, actions, group, viewModel, ids, primary) {
            {
                if (selected) actions.openMenu(ContentMenuTarget.Series(group))
                else viewModel.toggleFavorite(ids, primary.id)
            }
        },
        versionCount = group.languages.size
    )
}

// Loading state: a column with a spinner, the catalog caption, an optional
// stage label and a progress bar.
@Composable
private fun LoadingState(model: MainViewModel) {
    val strings = LocalStrings.current
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The stage label appears only while the model reports a loading stage.
        DSSpinner(size = 36.dp)
        DSText(text = strings.loadingCatalog, style = DSFont.bodySemibold)
        model.loadingStage?.let {
            DSText(text = strings.loadingStage(it), style = DSFont.footnote, color = DSColor.textTertiary)
        }
        // loadingProgress is converted to Float for the progress bar, which has a fixed width of
        // 220dp.
        DSGradientProgressBar(
            progress = model.loadingProgress.toFloat(),
            modifier = Modifier.width(220.dp),
            height = 4.dp,
        )
    }
}

/** No page → the Library / Account / Settings menu; a page → that page under a
 *  back header. */
@Composable
private fun MoreTab(
    state: PhoneState,
    model: MainViewModel,
    actions: ContentActions,
    page: MorePage?,
    onOpen: (MorePage?) -> Unit,
    onModal: (PhoneModal) -> Unit,
) {
    val strings = LocalStrings.current
    val sync = state.env.sync
    // This scope belongs to the More tab's composition, so its coroutines are cancelled when the
    // user leaves the tab. It is handed to the Settings page.
    val scope = rememberCoroutineScope()
    // A set page replaces the whole menu and returns early. The back header sets the page to null,
    // which brings the menu back.
    if (page != null) {
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
            PageHeader(pageTitle(page, strings)) { onOpen(null) }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (page) {
                    MorePage.Favorites -> FavoritesContent(model, actions)
                    MorePage.ContinueWatching -> ContinueWatchingContent(model, actions)
                    MorePage.WatchLater -> WatchLaterContent(model, actions)
                    // The Account page's upgrade button opens the paywall with no reason.
                    // Connecting a phone reuses the QR scan modal.
                    MorePage.Account -> AccountPage(
                        sync = sync,
                        http = state.env.httpClient,
                        onUpgrade = { onModal(PhoneModal.Pro(null)) },
                        onConnectPhone = { onModal(PhoneModal.QrScan) },
                    )
                    // Edit requests go through sourceSelected, so adding a source is subject to
                    // the free-tier limit. Checking for updates opens the update modal directly,
                    // even for a version the user already dismissed.
                    MorePage.Settings -> SettingsPage(
                        appState = state,
                        viewModel = model,
                        scope = scope,
                        onCheckForUpdates = { onModal(PhoneModal.Update) },
                        onEditSource = { source -> sourceSelected(onModal, sync, state, source) },
                    )
                }
            }
        }
        // Skips the menu below when a page is shown.
        return
    }
    // The active profile can be null. The profile row then falls back to the switch-profile label.
    val activeProfile = state.env.profileCoordinator.activeProfile
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        DSText(strings.moreTab, style = DSFont.sectionTitle)

        MoreSection(strings.library) {
            MoreRow(ZoltIcons.star, strings.favorites, onClick = { onOpen(MorePage.Favorites) })
            // Free users see a lock instead of the chevron, and a tap opens the paywall rather
            // than the page.
            MoreRow(
                ZoltIcons.playCircle, strings.continueWatching,
                locked = !sync.isPro,
                onClick = {
                    if (sync.isPro) onOpen(MorePage.ContinueWatching) else onModal(PhoneModal.Pro(null))
                },
            )
            MoreRow(ZoltIcons.clock, strings.watchLater, onClick = { onOpen(MorePage.WatchLater) })
        }

        MoreSection(strings.account) {
            // Row 1 = the active profile; tapping it opens the ProfileSwitcher sheet.
            MoreRow(
                icon = ZoltIcons.playCircleFill,
                title = activeProfile?.name ?: strings.switchProfile,
                subtitle = strings.switchProfile,
                onClick = { onModal(PhoneModal.ProfileSwitcher) },
            )
            // Row 2 = the Zolt account: the account page when signed in, sign-in otherwise.
            if (sync.session != null) {
                // A signed-in row shows the account email, or a generic connected label when the
                // email is null. It shows the Pro badge for Pro accounts and opens the Account
                // page.
                MoreRow(
                    icon = ZoltIcons.globe,
                    title = sync.session?.email ?: strings.connectedAccount,
                    showPro = sync.isPro,
                    onClick = { onOpen(MorePage.Account) },
                )
            } else {
                MoreRow(ZoltIcons.globe, strings.signInWithZoltAccount,
                    onClick = { onModal(PhoneModal.Auth) })
            }
            // The upgrade row appears only for free users and uses the highlighted accent style.
            if (!sync.isPro) {
                MoreRow(ZoltIcons.sparkle, strings.proUpgrade,
                    highlighted = true,
                    onClick = { onModal(PhoneModal.Pro(null)) })
            }
        }

        // Settings is one row that opens the Settings page.
        MoreSection(strings.settings) {
            MoreRow(ZoltIcons.gearshapeFill, strings.settings, onClick = { onOpen(MorePage.Settings) })
        }
    }
}

/**
 * Decides whether a source edit request opens the editor or the paywall. It reads the stored
 * sources on each call.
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
        // For example, a free user with one saved source who taps add (source null) gets
        // Pro(Sources). Editing an existing source, or any request from a Pro user, opens the
        // editor.
        onModal(PhoneModal.Pro(ProReason.Sources))
    } else {
        // SourceEditor(null) opens an empty form for a new source, and a non-null value opens that
        // source for editing.
        onModal(PhoneModal.SourceEditor(source))
    }
}

/**
 * The when is exhaustive over MorePage, so adding a page will not compile until it has a title
 * here.
 */
private fun pageTitle(page: MorePage, strings: Strings): String = when (page) {
    MorePage.Favorites -> strings.favorites
    MorePage.ContinueWatching -> strings.continueWatching
    MorePage.WatchLater -> strings.watchLater
    MorePage.Account -> strings.account
    MorePage.Settings -> strings.settings
}

@Composable
private fun PageHeader(title: String, onBack: () -> Unit) {
    // The interaction source is remembered per header for the back button's pressed state.
    val back = rememberDSInteraction()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(44.dp).clip(RoundedCornerShape(DSRadius.button))
                .dsClickable(back.source, onClick = onBack),
            contentAlignment = Alignment.Center,
        ) { DSIcon(ZoltIcons.chevronLeft, size = 16f, tint = DSColor.textSecondary) }
        // The title is limited to one line, so a long page name cannot push the header taller.
        DSText(title, style = DSFont.sectionTitle, maxLines = 1)
    }
}

@Composable
private fun MoreSection(title: String, content: @Composable () -> Unit) {
    // The section title is shown in uppercase above a bordered card. The rows passed in are
    // stacked inside that card.
    val shape = RoundedCornerShape(DSRadius.card)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        DSText(title.uppercase(), Modifier.padding(start = 4.dp),
            style = DSFont.caption, color = DSColor.textQuaternary)
        Column(
            Modifier.fillMaxWidth().clip(shape).background(DSColor.surfaceCard)
                .border(1.dp, DSColor.borderSubtle, shape),
        ) { content() }
    }
}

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
    // Each row remembers its own interaction source, so only the pressed row shows feedback.
    val interaction = rememberDSInteraction()
    Row(
        modifier = Modifier.fillMaxWidth().dsClickable(interaction.source, onClick = onClick).padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The highlighted style, used for the upgrade row, tints both the icon and the title with
        // the accent color.
        DSIcon(icon, size = 16f, tint = if (highlighted) DSColor.accentStart else DSColor.textSecondary)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            DSText(title, style = DSFont.bodyMedium, color = if (highlighted) DSColor.accentStart else DSColor.textPrimary, maxLines = 1)
            subtitle?.let { DSText(it, style = DSFont.footnote, color = DSColor.textTertiary, maxLines = 1) }
        }
        // The Pro badge sits before the trailing icon. A locked row shows a lock in place of the
        // chevron.
        if (showPro) DSProBadge()
        if (locked) DSIcon(ZoltIcons.lockFill, size = 12f, tint = DSColor.textQuaternary)
        else DSIcon(ZoltIcons.chevronRight, size = 12f, tint = DSColor.textQuaternary)
    }
}

@Composable
/** 分组标题 */
internal fun SectionHeader(title: String) {
    // The 16dp horizontal padding is applied to the text only, so callers place the header as a
    // full-width item.
    DSText(title, style = DSFont.bodySemibold, modifier = Modifier.padding(horizontal = 16.dp))
}

/** Favorites section: mixed live (grid), VOD (poster grid) and series. */
@Composable
private fun FavoritesContent(viewModel: MainViewModel, actions: ContentActions) {
    val s = LocalStrings.current
    // Each list is recomputed only when the favorite ids or its source list change.
    val favLive = remember(viewModel.favoriteIds, viewModel.liveGroups) {
        viewModel.liveGroups.filter { viewModel.isFavorite(it) }
    }
    val favVod = remember(viewModel.favoriteIds, viewModel.vodChannels) {
        // Channels are filtered one by one and then regrouped, so a movie or series group on this
        // page holds only its favorited variants.
        ContentGrouper.groupVOD(viewModel.vodChannels.filter { viewModel.isFavorite(it.id) })
    }
    val favSeries = remember(viewModel.favoriteIds, viewModel.series) {
        ContentGrouper.groupSeries(viewModel.series.filter { viewModel.isFavorite(it.id) })
    }
    // The empty state appears only when all three lists are empty. One favorite of any kind is
    // enough to show the sections.
    if (favLive.isEmpty() && favVod.isEmpty() && favSeries.isEmpty()) {
        EmptyState(s.emptyFavoritesTitle, ZoltIcons.star, s.emptyFavoritesText)
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (favLive.isNotEmpty()) {
            SectionHeader(s.channels)
            // selected and compactMetadata are both true here. A long press or the favorite action
            // opens the menu instead of unfavoriting at once.
            StaticAdaptiveGrid(favLive, 0.dp, 2) {
                ChannelCellFor(it, viewModel, actions, null, true, true)
            }
        }
        if (favVod.isNotEmpty()) {
            SectionHeader(s.movies)
            // selected = true makes a poster's long press open the menu instead of toggling the
            // favorite.
            PosterWrapGrid(favVod) { VODPoster(it, viewModel, actions, true) }
        }
        if (favSeries.isNotEmpty()) {
            SectionHeader(s.series)
            PosterWrapGrid(favSeries) { SeriesPoster(it, viewModel, actions, true) }
        }
    }
}

// Watch-later section: groups saved movies and series into poster grids,
// or shows an empty state when nothing is saved.
@Composable
private fun WatchLaterContent(viewModel: MainViewModel, actions: ContentActions) {
    val strings = LocalStrings.current
    // The ids and lists are read into locals so they can key the remember calls below. The
    // filtering re-runs when the watch-later set or a source list changes.
    val watchLaterIds = viewModel.watchLaterIds
    val vodChannels = viewModel.vodChannels
    // Channels are filtered and then regrouped, as on the Favorites page, so each group holds only
    // its saved variants.
    val wlVod = remember(watchLaterIds, vodChannels) {
        ContentGrouper.groupVOD(viewModel.vodChannels.filter { viewModel.isWatchLater(it.id) })
    }
    val seriesList = viewModel.series
    val wlSeries = remember(watchLaterIds, seriesList) {
        ContentGrouper.groupSeries(viewModel.series.filter { viewModel.isWatchLater(it.id) })
    }
    // The empty state appears only when neither movies nor series are saved.
    if (wlVod.isEmpty() && wlSeries.isEmpty()) {
        EmptyState(strings.emptyWatchLaterTitle, ZoltIcons.clock, strings.emptyWatchLaterText)
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (wlVod.isNotEmpty()) {
            SectionHeader(strings.movies)
            PosterWrapGrid(wlVod) { VODPoster(it, viewModel, actions, true) }
        }
        if (wlSeries.isNotEmpty()) {
            SectionHeader(strings.series)
            PosterWrapGrid(wlSeries) { SeriesPoster(it, viewModel, actions, true) }
        }
    }
}

@Composable private fun ContinueWatchingContent(
    viewModel: MainViewModel,
    actions: ContentActions
) {
    val strings = LocalStrings.current
    // Keyed on Unit, so the episode-number fill runs each time this page enters composition.
    LaunchedEffect(Unit) {
        viewModel.fillMissingEpisodeNumbers()
    }

    // Entries are read on every recomposition, not remembered, so new progress shows without a key
    // change.
    val entries = viewModel.getContinueWatchingEntries()
    if (entries.isEmpty()) {
        EmptyState(
            strings.emptyContinueTitle,
            ZoltIcons.playCircle,
            strings.emptyContinueText
        )
        return
    }

    // partition puts the entries that have a seriesId first. Movies are listed before series.
    val (series, movies) = entries.partition { it.seriesId != null }
    // One cell lambda serves both sections. A long press always opens the progress menu for the
    // entry.
    val cell: @Composable (WatchProgress) -> Unit = { item ->
        ContinueWatchingCell(
            item = item,
            onClick = {
                // Movies open their VOD detail when a matching variant exists; everything else resumes directly.
                val vod = if (item.seriesId != null) null else {
                    // A movie opens its detail when some VOD group has a variant whose id matches
                    // the entry. If none matches, or the entry is a series episode, the item
                    // resumes playback directly.
                    viewModel.vodGroups.firstOrNull { g -> g.variants.any { it.channel.id == item.id } }
                }
                if (vod != null) actions.openVOD(vod) else actions.resume(item)
            },
            onLongClick = { actions.openMenu(ContentMenuTarget.Progress(item)) }
        )
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Each section appears only when it has entries.
        if (movies.isNotEmpty()) {
            SectionHeader(strings.movies)
            PosterWrapGrid(items = movies, cell = cell)
        }
        if (series.isNotEmpty()) {
            SectionHeader(strings.series)
            PosterWrapGrid(items = series, cell = cell)
        }
    }
}
