package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavia.android.PhoneState
import com.sylavia.core.model.IPTVSource
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.LocalStrings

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
    val scope = rememberCoroutineScope()
    if (page != null) {
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
            // Back clears the page, which brings back the menu.
            PageHeader(pageTitle(page, strings)) { onOpen(null) }
            // weight(1f) gives the page all the height left below the header.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (page) {
                    MorePage.Favorites -> FavoritesContent(model, actions)
                    MorePage.ContinueWatching -> ContinueWatchingContent(model, actions)
                    MorePage.WatchLater -> WatchLaterContent(model, actions)
                    MorePage.Account -> AccountPage(
                        sync = sync,
                        client = state.env.httpClient,
                        onBuyPro = { onModal(PhoneModal.Pro(null)) },
                        onScanQr = { onModal(PhoneModal.QrScan) },
                    )
                    MorePage.Settings -> SettingsPage(
                        state = state,
                        model = model,
                        scope = scope,
                        onCheckUpdates = { onModal(PhoneModal.Update) },
                        onProfileSelected = { source -> moreTabProfileSelected(onModal, sync, state, source) },
                    )
                }
            }
        }
        // This return keeps the menu from being drawn under an open page.
        return
    }
    // With no active profile, the row title falls back to the switch-profile label.
    val activeProfile = state.env.profileCoordinator.getActiveProfile()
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
            // The lock icon and the click both read isPro(), so a non-Pro tap opens the Pro modal
            // instead of the page.
            MoreRow(
                ZoltIcons.playCircle, strings.continueWatching,
                locked = !sync.isPro(),
                onClick = {
                    if (sync.isPro()) onOpen(MorePage.ContinueWatching) else onModal(PhoneModal.Pro(null))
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
                MoreRow(
                    icon = ZoltIcons.globe,
                    title = sync.session?.email ?: strings.connectedAccount,
                    proBadge = sync.isPro(),
                    onClick = { onOpen(MorePage.Account) },
                )
            } else {
                MoreRow(ZoltIcons.globe, strings.signInWithZoltAccount,
                    onClick = { onModal(PhoneModal.Auth) })
            }
            // The upgrade row appears only for non-Pro users, whether signed in or not.
            if (!sync.isPro()) {
                MoreRow(ZoltIcons.sparkle, strings.proUpgrade,
                    badgeAccent = true,
                    onClick = { onModal(PhoneModal.Pro(null)) })
            }
        }

        // Settings is one row that opens the Settings page.
        MoreSection(strings.settings) {
            MoreRow(ZoltIcons.gearshapeFill, strings.settings, onClick = { onOpen(MorePage.Settings) })
        }
    }
}

/** Handles a source picked on the Settings page. */
private fun moreTabProfileSelected(
    openModal: (PhoneModal) -> Unit,
    sync: SyncCoordinator,
    state: PhoneState,
    source: IPTVSource,
) {
    // Signed in without Pro, any pick opens the Pro upsell with FEATURE_PROFILES and never reaches
    // the editor. Signed out, or signed in with Pro, the pick falls through to the editing
    // branches.
    if (sync.isSignedIn() && !sync.isPro()) {
        openModal(PhoneModal.Pro(TelemetryEvent.FEATURE_PROFILES))
    } else if (source.type == SourceType.CLASSIC_PLAYLIST) {
        openModal(PhoneModal.Editor(source))
    } else {
        // The editor opens only when openSourceForEditing returns true. On false nothing opens and
        // the tap has no visible result here.
        if (state.openSourceForEditing(source)) {
            openModal(PhoneModal.Editor(source))
        }
    }
}
