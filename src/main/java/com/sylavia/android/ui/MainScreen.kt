package com.sylavia.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.sylavia.android.PhoneState
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Account
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.ProLimits
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.components.DSModalBackdrop
import com.sylavia.presentation.LibraryList
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.getTmdbLanguage

@Composable
fun MainScreen(
    appState: PhoneState,
    account: Account,
    profileId: String,
    logo: ImageBitmap?,
) {
    val env = appState.env
    val scope = rememberCoroutineScope()
    val sync = env.sync
    // Created once, with no remember keys, so later changes to account or profileId are not picked
    // up. Language and Pro status are read through the providers, so they stay current.
    val model = remember {
        MainViewModel(
            account = account,
            profileId = profileId,
            cacheManager = env.cacheManager,
            scope = scope,
            httpClient = env.httpClient,
            sync = sync,
            tmdbLanguageProvider = { getTmdbLanguage(appState.language) },
            libraryLimitsProvider = { ProLimits.library(sync.isPro) },
        )
    }

    // 0 is Live, 1 is Movies, 2 is Series, and any other index shows More.
    var selectedTab by remember { mutableIntStateOf(0) }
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
    var isSearchOpen by remember { mutableStateOf(false) }
    var openVod by remember { mutableStateOf<VODGroup?>(null) }
    var openSeries by remember { mutableStateOf<SeriesGroup?>(null) }
    var modal by remember { mutableStateOf<PhoneModal?>(null) }
    var pickerSheet by remember { mutableStateOf<PickerSheetSpec?>(null) }
    // First-open gate per hub.
    val shownHubs = remember { mutableSetOf<String>() }
    // Non-null = a content long-press menu sheet is open on this entry.
    var menuTarget by remember { mutableStateOf<ContentMenuTarget?>(null) }

    // Keyed on a model that never changes, so the initial load runs once for this screen.
    LaunchedEffect(model) { model.loadInitialData() }

    // Re-read the local lists whenever watch progress or synced data changes.
    LaunchedEffect(appState.watchProgressVersion, sync.syncVersion) {
        model.refreshLocalLists()
    }

    // Sync the library lists when a library page is entered or left.
    LaunchedEffect(morePage) {
        // Runs on every morePage change, but syncs only when the new value is a library page.
        // Going back to null does not sync.
        if (morePage in MorePage.libraryPages) sync.syncLibraryLists()
    }

    // Hitting a library cap opens the list-full notice (Pro) or the paywall.
    LaunchedEffect(model.libraryLimitReached) {
        val list = model.libraryLimitReached ?: return@LaunchedEffect
        // This replaces whatever modal is already showing.
        modal = if (sync.isPro) {
            PhoneModal.ListFull(list)
        } else {
            PhoneModal.Pro(
                if (list == LibraryList.Favorites) ProReason.Favorites else ProReason.WatchLater,
            )
        }
        // Clearing the flag changes the effect key, so the next cap hit starts the effect again
        // even when it is for the same list as before. The rerun with null returns at once.
        model.libraryLimitReached = null
    }

    // Offer a discovered update when nothing else is showing, unless that
    // version was already dismissed.
    val updater = env.updater
    LaunchedEffect(updater.state) {
        val version = offeredVersion(updater.state) ?: return@LaunchedEffect
        // The offer is checked only when updater.state changes. If another modal is up at that
        // moment, the offer is skipped until the state changes again.
        if (modal == null && updater.dismissedVersion != version) {
            modal = PhoneModal.Update
        }
    }

    // Built once per model. The lambdas write straight into this screen's state, so they need no
    // rebuilding.
    val actions = remember(model) {
        ContentActions(
            { first, second -> onContentPage(appState, profileId, first, second) },
            onPlay = { request -> appState.openPlayer(request) },
            onOpenMovie = { group -> openSeries = null; openVod = group },
            onOpenSeries = { group -> openVod = null; openSeries = group },
            onSearch = { query -> onContentSearch(appState, profileId, query) },
            onLongPress = { target -> menuTarget = target },
        )
    }

    // System back closes the topmost overlay first, then leaves sub-pages and
    // finally returns to the first tab.
    val isDetailOpen = openVod != null || openSeries != null
    val hasOverlay = pickerSheet != null || modal != null || menuTarget != null ||
        isSearchOpen || categoryPicker != null || isDetailOpen ||
        morePage != null || catalogRoute != null || selectedTab != 0
    // Enabled only while there is something to unwind. On the first tab with nothing open, back
    // falls through to the system's default handling.
    BackHandler(enabled = hasOverlay) {
        // Each press closes exactly one layer. The branch order decides which layer goes first, so
        // reordering it changes what back dismisses.
        when {
            pickerSheet != null -> pickerSheet = null
            modal != null -> modal = null
            menuTarget != null -> menuTarget = null
            isSearchOpen -> isSearchOpen = false
            categoryPicker != null -> categoryPicker = null
            isDetailOpen -> { openVod = null; openSeries = null }
            morePage != null -> morePage = null
            catalogRoute != null -> catalogRoute = null
            else -> selectedTab = 0
        }
    }

    // Lets any descendant open a picker sheet without threading a callback through every
    // composable.
    CompositionLocalProvider(LocalOpenPickerSheet provides { pickerSheet = it }) {
    Box(
        modifier = Modifier.fillMaxSize().background(DSColor.appBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // The full-screen loader appears only before any content has loaded. Later catalog reloads
        // keep the existing tabs on screen.
        if (!model.hasLoadedContent && model.isLoadingCatalog) {
            LoadingState(model)
        } else {
            Column(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    when (selectedTab) {
                        0 -> LiveTab(model, actions, liveCategoryId) {
                            categoryPicker = CategoryPicker(ContentType.Live)
                        }
                        1 -> HubTab(
                            type = ContentType.Vod,
                            model = model,
                            actions = actions,
                            shownHubs = shownHubs,
                            route = catalogRoute,
                            onRouteChange = { catalogRoute = it },
                            onOpenPicker = {
                                categoryPicker = CategoryPicker(ContentType.Vod)
                            },
                        )
                        2 -> HubTab(
                            type = ContentType.Series,
                            model = model,
                            actions = actions,
                            shownHubs = shownHubs,
                            route = catalogRoute,
                            onRouteChange = { catalogRoute = it },
                            onOpenPicker = {
                                categoryPicker = CategoryPicker(ContentType.Series)
                            },
                        )
                        else -> MoreTab(appState, model, actions, morePage, { morePage = it }) { modal = it }
                    }
                }
                // Re-tapping the current tab clears morePage. Switching away keeps it, so
                // returning to More restores the sub-page. The shared catalogRoute is always
                // cleared, so a route from one hub never shows up in the other.
                NotchTabBar(
                    selectedTab = selectedTab,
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

        if (isDetailOpen) {
            DetailHost(
                openVod = openVod,
                openSeries = openSeries,
                account = account,
                model = model,
                appState = appState,
                actions = actions,
                onClose = { openVod = null; openSeries = null },
            )
        }

        // Search opens on top of the content.
        if (isSearchOpen) {
            SearchScreen(model, actions) { isSearchOpen = false }
        }

        // Category picker. Live stores the selected category; hubs navigate to
        // that category's route, with a reset back to the hub home.
        categoryPicker?.let { picker ->
            if (picker.type == ContentType.Live) {
                // Live keeps its choice in liveCategoryId instead of a route, and always offers
                // reset.
                CategorySheet(
                    model = model,
                    type = picker.type,
                    categoryId = liveCategoryId,
                    showReset = true,
                    onSelect = { id -> liveCategoryId = id; categoryPicker = null },
                    onDismiss = { categoryPicker = null },
                )
            } else {
                // Hub selection becomes a route. Reset is offered only while a route is active,
                // and it returns to the hub home.
                CategorySheet(
                    model = model,
                    type = picker.type,
                    categoryId = catalogRoute?.categoryId,
                    showReset = catalogRoute != null,
                    onSelect = { id ->
                        catalogRoute = CatalogRoute(categoryId = id)
                        categoryPicker = null
                    },
                    onReset = { catalogRoute = null; categoryPicker = null },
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
            // Safe-drawing insets plus the scroll keep tall cards reachable on small screens and
            // when the keyboard is up.
            Box(
                modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    when (m) {
                        PhoneModal.Auth -> AuthCard(
                            sync = sync,
                            onScanQr = { modal = PhoneModal.QrScan },
                            onDismiss = { modal = null },
                        )
                        PhoneModal.QrScan -> QrScanCard(
                            sync = sync,
                            httpClient = env.httpClient,
                            onClose = { modal = null },
                        )
                        is PhoneModal.SourceEditor -> LoginScreen(
                            state = appState,
                            logo = logo,
                            onLogin = { modal = null; appState.reloadActiveAccount() },
                            existingAccount = m.source,
                            onClose = { modal = null },
                        )
                        PhoneModal.ProfileSwitcher -> {
                            val profiles = env.profileCoordinator.profiles
                            ProfileSwitcherCard(
                                profiles = profiles,
                                activeProfileId = env.profileCoordinator.activeProfile?.id,
                                onSelect = { p ->
                                    modal = null
                                    env.profileCoordinator.switchTo(p.id)
                                },
                                onAdd = {
                                    modal = if (!sync.isPro && env.profileCoordinator.profiles.size >= 1) {
                                        PhoneModal.Pro(ProReason.Profiles)
                                    } else {
                                        PhoneModal.ProfileEditor(null)
                                    }
                                },
                                onEdit = { p -> modal = PhoneModal.ProfileEditor(p) },
                                onClose = { modal = null },
                            )
                        }
                        is PhoneModal.ProfileEditor -> {
                            val coordinator = env.profileCoordinator
                            val existing = m.profile
                            ProfileFormCard(
                                initial = existing,
                                onSave = { name, isKids ->
                                    if (existing != null) coordinator.updateProfile(existing.copy(name = name, isKids = isKids))
                                    else coordinator.createProfile(name = name, isKids = isKids)
                                    modal = PhoneModal.ProfileSwitcher   // back to list
                                },
                                onDismiss = { modal = null },
                                onDelete = if (existing != null && coordinator.profiles.size > 1) {
                                    { coordinator.deleteProfile(existing.id); modal = PhoneModal.ProfileSwitcher }
                                } else null,
                                onCancel = { modal = PhoneModal.ProfileSwitcher },
                            )
                        }
                        is PhoneModal.Pro -> ProUpgradeCard(
                            sync = sync,
                            httpClient = env.httpClient,
                            reason = m.reason,
                            onSignIn = { modal = PhoneModal.Auth },
                            onDismiss = { modal = null },
                        )
                        is PhoneModal.ListFull -> ListFullCard(
                            list = m.list,
                            onDismiss = { modal = null },
                        )
                        PhoneModal.Update -> UpdateCard(
                            updater = updater,
                            scope = env.appScope,
                            onDismiss = { modal = null },
                        )
                    }
                }
            }
        }

        // Drawn last so it sits above modals and every other overlay, and back closes it first.
        pickerSheet?.let { spec -> PickerSheet(spec = spec, onDismiss = { pickerSheet = null }) }
    }
    }
}
