/*
 * Chooses the whole app screen from the sync session, the active account and the active profile,
 * testing the cases in order so that the first match wins. The screens are a spinner, the sign-in
 * cards, the IPTV login card, the profile form or the main shell. LoginScreen keeps one
 * LoginViewModel for each source and sends logins through submitLoginCore on a coroutine. The
 * button and the Enter key share one guarded submit lambda. ProfileFormCard keeps the name and the
 * child flag as local state and passes the trimmed name to onSave. Whenever appState.scannedQr is
 * set, a QR modal is drawn after the when in the same Box, so it sits on top of whichever branch
 * is showing.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.sylavia.android.PhoneState
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.Profile
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.components.DSModalBackdrop
import com.sylavia.designsystem.components.DSModalCloseButton
import com.sylavia.designsystem.components.DSSecondaryButton
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIconButton
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.DSTextField
import com.sylavia.designsystem.components.DSSegmentedTabs
import com.sylavia.designsystem.components.DSCheckbox
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.LoginViewModel
import com.sylavia.presentation.i18n.LocalStrings

import kotlinx.coroutines.launch

/**
 * Top-level routing: login → create profile → main shell.
 */
@Composable
fun AppRoot(appState: PhoneState, logo: ImageBitmap?) {
    val strings = LocalStrings.current
    val sync = appState.env.sync
    // These two flags are remembered UI state. Together they choose between the login card,
    // AuthCard and QrScanCard while no account exists.
    var showZoltSignIn by remember { mutableStateOf(false) }
    var showQrScan by remember { mutableStateOf(false) }

    // Reload the active account whenever the sync account version changes (skipped while it is 0).
    LaunchedEffect(sync.accountVersion) { if (sync.accountVersion > 0) appState.reloadActiveAccount() }

    // The when below tests these two values. activeAccount is checked first because the profile
    // branches only make sense once a source exists.
    val activeAccount = appState.activeAccount
    val activeProfile = appState.env.profileCoordinator.activeProfile

    // Full-screen Box so the QR-scan modal overlays the whole screen.
    Box(Modifier.fillMaxSize().background(DSColor.appBackground)) {
    // Branch order matters because the syncing checks must come before the plain null checks. For
    // example, with no account, a live session and isSyncing true, the spinner shows. If that
    // branch were moved below `activeAccount == null ->`, the login card would catch the case
    // instead.
    when {
        // Restoring a Zolt session: spinner until the source account arrives.
        activeAccount == null && sync.session != null && sync.isSyncing -> CenteredPage {
            DSSpinner(size = 30.dp)
            DSText(strings.recoveringAccount, style = DSFont.footnote, color = DSColor.textTertiary)
        }
        // No source yet, not signed in, but the Zolt sign-in flow is open.
        activeAccount == null && showZoltSignIn && sync.session == null -> CenteredPage {
            // Closing the QR card only clears showQrScan, so the sign-in card comes back rather
            // than the login card.
            if (showQrScan) {
                QrScanCard(sync = sync, http = appState.env.httpClient,
                    onClose = { showQrScan = false })
            } else {
                // AuthCard's onClose clears showZoltSignIn, so the next composition falls through
                // to the plain login branch.
                AuthCard(
                    sync = sync,
                    onShowQr = { showQrScan = true },
                    onClose = { showZoltSignIn = false },
                )
            }
        }
        // No source yet — the IPTV login card. After a Zolt-account login the card shows the user's
        // email instead of a "Sign in with Zolt" button.
        activeAccount == null -> CenteredPage {
            // onSignInWithZolt is null once a session exists. LoginScreen then drops the "or"
            // divider and the secondary button, and it shows the email notice instead.
            LoginScreen(
                appState = appState,
                bitmap = logo,
                email = sync.session?.email,
                onSuccess = { appState.reloadActiveAccount() },
                onSignInWithZolt = if (sync.session == null) {{ showZoltSignIn = true }} else null,
            )
        }
        // Source ready but its profiles are still syncing.
        activeProfile == null && sync.session != null && sync.isSyncing -> CenteredPage {
            DSSpinner(size = 30.dp)
            DSText(strings.syncingAccount, style = DSFont.footnote, color = DSColor.textTertiary)
        }
        // Source present, no profile yet — create one.
        activeProfile == null -> CenteredPage {
            // With profile = null and no onClose, the card is in create mode and shows the
            // first-run explanation text.
            ProfileFormCard(profile = null, onSave = { name, child ->
                appState.env.profileCoordinator.createProfile(name, child)
            })
        }
        // Source + profile → main shell, recreated when the account version or profile changes.
        else -> key(appState.accountVersion, activeProfile.id) {
            // By this branch both values are non-null, because every null case was handled above.
            // key() throws away MainScreen's remembered state whenever the account version or the
            // profile id changes, so a switched profile never sees the previous one's state.
            MainScreen(
                appState = appState,
                account = activeAccount,
                profileId = activeProfile.id,
                logo = logo,
            )
        }
    }

    // QR-scan modal over everything.
    val matching = appState.scannedQr
    // Copying scannedQr into a local val lets the null check smart-cast it for the block below.
    if (matching != null) {
        // The backdrop tap and the card's close action both clear scannedQr through this one
        // lambda, which removes the modal on the next composition.
        val closeQr = { appState.scannedQr = null }
        DSModalBackdrop(onDismiss = closeQr)
        // Keying on the link recreates QrScanCard when a different link arrives while the modal is
        // open, so no remembered state carries over between scans.
        key(matching) {
            CenteredPage {
                QrScanCard(sync = sync, http = appState.env.httpClient,
                    scannedLink = matching, onClose = closeQr)
            }
        }
    }
    } // end full-screen Box
}

/** Vertically + horizontally centered, scrollable column inside the safe-drawing insets. */
@Composable
fun CenteredPage(content: @Composable ColumnScope.() -> Unit) {
    // The safe-drawing insets are applied before verticalScroll, so the scroll viewport stays
    // inside the insets. The 16dp padding comes after it, so it pads the scrolled content.
    // spacedBy with CenterVertically centres the content only when it is shorter than the
    // viewport.
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

/** The sign-in card: name → Xtream/M3U segmented tabs → fields + error → gradient button.
 *  Enter submits anywhere in the card. */
@Composable
fun LoginScreen(
    appState: PhoneState,
    bitmap: ImageBitmap?,
    onSuccess: () -> Unit,
    source: IPTVSource? = null,
    onClose: (() -> Unit)? = null,
    onSignInWithZolt: (() -> Unit)? = null,
    email: String? = null,
) {
    val strings = LocalStrings.current
    val env = appState.env
    // Field model: remembered per source so switching accounts starts from that account's values.
    val model = remember(source?.id) {
        // userAgent is passed as a lambda, so loadUserAgent is deferred until the model calls it.
        // The model is keyed on source?.id, which means editing a different source builds a new
        // model from that source's account.
        LoginViewModel(
            store = env.accountStore, httpClient = env.httpClient,
            userAgent = { env.cacheManager.loadUserAgent() },
            initialAccount = source?.account, sourceId = source?.id, sourceName = source?.name,
        )
    }
    // The coroutine scope belongs to this composition, so a login still running is cancelled when
    // the card leaves the screen.
    val scope = rememberCoroutineScope()
    // The lambda is rebuilt only when its keys change. It checks canSubmit and isConnecting before
    // launching, so a second Enter or tap during a connection does nothing. The card's
    // onPreviewKeyEvent sees a key before the focused text field does. It consumes only KeyDown
    // Enter (returning true), so the field never receives that Enter, and key-up and all other
    // keys pass through unchanged.
    val submit = remember(model, scope, env, onSuccess) {
        {
            if (model.canSubmit && !model.isConnecting) {
                scope.launch { submitLoginCore(model, env, onSuccess) }
            }
        }
    }
    // Centered, width-capped card.
    Column(
        modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth()
            .clip(RoundedCornerShape(DSRadius.modal))
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, RoundedCornerShape(DSRadius.modal))
            .padding(36.dp)
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.Enter) { submit(); true } else false
            },
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A non-null onClose switches the card into dialog mode, with a title and a close button.
        // Without it, the first-login header is shown.
        if (onClose != null) {
            // Dialog mode: left-aligned "Add/Edit source" title + close X.
            Row(verticalAlignment = Alignment.CenterVertically) {
                DSText(if (source != null) strings.editSource else strings.addSource,
                    style = DSFont.bodySemibold, modifier = Modifier.weight(1f))
                DSModalCloseButton(onClose)
            }
        } else {
            // First-time login: app logo and brand name.
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // When no logo bitmap is given, only the brand text appears in the header row.
                if (bitmap != null) {
                    Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.size(34.dp))
                }
                DSText("Zolt Player",
                    style = DSFont.sidebarLogo)
            }
        }
        DSTextField(value = model.sourceName, onValueChange = { model.sourceName = it },
            placeholder = strings.sourceNameOptional)
        // Labels come from Mode.entries in declaration order. indexOf and entries[it] convert
        // between the mode and the tab index in both directions. Every mode other than Xtream gets
        // the M3U label.
        DSSegmentedTabs(
            labels = LoginViewModel.Mode.entries.map {
                if (it == LoginViewModel.Mode.Xtream) strings.xtreamCodes else strings.m3uPlaylist
            },
            selectedIndex = LoginViewModel.Mode.entries.indexOf(model.mode),
            onSelected = { model.mode = LoginViewModel.Mode.entries[it] },
        )
        // Only the fields of the selected mode are shown. Values typed in the other mode stay in
        // the model because nothing here clears them.
        when (model.mode) {
            LoginViewModel.Mode.Xtream -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                DSTextField(value = model.hostAndPort, onValueChange = { model.hostAndPort = it },
                    placeholder = strings.hostPlaceholder)
                DSTextField(value = model.username, onValueChange = { model.username = it },
                    placeholder = strings.username)
                DSTextField(value = model.password, onValueChange = { model.password = it },
                    placeholder = strings.password, isPassword = true)
            }
            LoginViewModel.Mode.M3U -> DSTextField(
                value = model.m3uURL, onValueChange = { model.m3uURL = it },
                placeholder = strings.m3uUrlPlaceholder,
            )
        }
        if (email != null) {
            // After a Zolt-account login, while no IPTV source is connected yet: show who signed in.
            DSText(strings.signedInWithoutSource(email), style = DSFont.footnote, color = DSColor.textTertiary)
        }
        // The model's error is turned into a localized message. The banner appears only while the
        // error is non-null.
        model.error?.let { ErrorBanner(strings.message(it)) }
        // The button calls the same submit as Enter. Its enabled flag repeats the guard inside
        // submit, so both paths refuse in the same cases.
        DSGradientButton(
            onClick = submit,
            isLoading = model.isConnecting,
            enabled = model.canSubmit && !model.isConnecting,
        ) {
            // While connecting, a spinner takes the place of the sign-in label inside the button.
            if (model.isConnecting) DSSpinner(size = 20.dp)
            else DSText(strings.signIn, style = DSFont.bodySemibold, color = DSColor.accentForeground)
        }
        // The two 1dp boxes have equal weight, so they split the leftover width evenly on either
        // side of the "or" text and form a divider.
        if (onSignInWithZolt != null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.weight(1f).height(1.dp).background(DSColor.borderSubtle))
                DSText(strings.or, style = DSFont.footnote, color = DSColor.textQuaternary)
                Box(Modifier.weight(1f).height(1.dp).background(DSColor.borderSubtle))
            }
            DSSecondaryButton(title = strings.signInWithZoltAccount, onClick = onSignInWithZolt)
        }
    }
}

@Composable
fun ErrorBanner(message: String) {
    // One shape is shared by clip and border so the outline follows the clipped background.
    // Padding is applied last, so it falls inside the coloured area.
    val shape = RoundedCornerShape(DSRadius.input)
    DSText(
        text = message,
        style = DSFont.footnote,
        color = DSColor.errorText,
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.errorBackground)
            .border(1.dp, DSColor.errorBorder, shape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
    )
}

/** Create a profile, or edit an existing one when [profile] is non-null; [onDelete] adds a delete
 *  action with an in-card confirmation. [onClose] adds a close X and hides the intro explanation;
 *  [onBack] adds a back button before the title. */
@Composable
fun ProfileFormCard(
    profile: Profile?,
    onSave: (name: String, isChild: Boolean) -> Unit,
    onClose: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) {
    val strings = LocalStrings.current
    // remember has no key, so the initial values are read from profile only the first time. If the
    // same card instance is later given a different profile, it keeps the old fields.
    var name by remember { mutableStateOf(profile?.name.orEmpty()) }
    var isChild by remember { mutableStateOf(profile?.isChild ?: false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // canSave is recomputed on each recomposition. Whitespace-only names count as blank, so "   "
    // disables saving.
    val canSave = name.isNotBlank()
    val isEdit = profile != null
    Column(
        modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth()
            .clip(RoundedCornerShape(DSRadius.modal)).background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, RoundedCornerShape(DSRadius.modal))
            .padding(36.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Title row: optional back arrow, "New/Edit profile" title, optional close X.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (onBack != null) {
                DSIconButton(onClick = onBack, size = 26.dp, cornerRadius = DSRadius.categoryRow, isActive = false) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null, tint = DSColor.textTertiary, modifier = Modifier.size(15.dp)) }
            }
            DSText(if (isEdit) strings.editProfile else strings.newProfile, style = DSFont.bodySemibold, modifier = Modifier.weight(1f))
            if (onClose != null) {
                DSModalCloseButton(onClose)
            }
        }
        if (!isEdit && onClose == null) {
            // First-run: intro explanation below the title.
            DSText(strings.profileExplanation, style = DSFont.footnote, color = DSColor.textQuaternary)
        }
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            // The keyboard submit path does not go through the button's enabled flag, so it checks
            // canSave itself. Both paths pass the trimmed name, so " Kids " is saved as "Kids".
            DSTextField(value = name, onValueChange = { name = it }, placeholder = strings.profileName,
                onSubmit = { if (canSave) onSave(name.trim(), isChild) })
            DSCheckbox(checked = isChild, onCheckedChange = { isChild = it }, label = strings.childProfile)
        }
        DSGradientButton(
            title = if (isEdit) strings.save else strings.createProfile,
            enabled = canSave,
            onClick = { onSave(name.trim(), isChild) },
        )
        // The delete area appears only when the caller passes onDelete, so create mode from
        // AppRoot never shows it.
        if (onDelete != null) {
            // Deletion takes two steps. The link sets confirmDelete, and only the Delete button in
            // the confirmation calls onDelete.
            if (confirmDelete) {
                // In-card delete confirmation.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    DSText(strings.deleteProfileConfirm, style = DSFont.footnote, color = DSColor.errorText)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // onDelete is called directly and confirmDelete is not reset here. Cancel
                        // is the only action that returns the card to the plain link.
                        DSGradientButton(strings.delete, onClick = onDelete, isFullWidth = false)
                        DSGradientButton(strings.cancel, onClick = { confirmDelete = false }, isFullWidth = false)
                    }
                }
            } else {
                // The interaction holder is remembered inside the else branch, so it is recreated
                // each time the confirmation closes.
                val del = rememberDSInteraction()
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    DSText(
                        strings.deleteThisProfile, style = DSFont.footnote, color = DSColor.errorText,
                        modifier = Modifier.dsClickable(del.source, onClick = { confirmDelete = true }),
                    )
                }
            }
        }
        // This child has zero size, but spacedBy still places 24dp before it, which adds bottom
        // space under the last real item.
        Spacer(Modifier.size(0.dp))
    }
}
