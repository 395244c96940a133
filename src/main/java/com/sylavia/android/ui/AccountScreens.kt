/*
 * Builds the account UI in Compose: a sign-in/sign-up modal, the signed-in account page, and that
 * page's connected-devices list. Each screen reads state from a SyncCoordinator and runs its
 * suspending calls (sign-in, sign-up, device refresh and revoke, sign-out) in a scope tied to
 * composition. Local flags such as isSubmitting and revokingId are set around each call to drive
 * spinners and disabled buttons. The auth form sits in the ModalCard shell. The account page sends
 * web account links through openAccount, which asks a BillingClient for a token link and falls
 * back to a plain one. Device timestamps are formatted by formatLastActive in the strings'
 * language.
 */
package com.sylavia.android.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.sync.BillingClient
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSModalCloseButton
import com.sylavia.designsystem.components.DSSegmentedTabs
import com.sylavia.designsystem.components.DSSettingsCard
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.DSTextField
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.LocalStrings
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * The floating modal card shell shared by the auth and pairing-QR cards —
 * surface-sidebar fill with a hairline border at the modal radius.
 */
@Composable
fun ModalCard(maxWidth: Int = 420, content: @Composable () -> Unit) {
    // The same shape feeds clip and border, so the fill and the hairline follow one modal radius.
    val shape = RoundedCornerShape(DSRadius.modal)
    // Because widthIn(max) comes before fillMaxWidth, the card takes the full width up to maxWidth
    // dp: 420dp in a wide window, the whole width in a 360dp one. Clip precedes background so the
    // fill is cut to the rounded corners, and padding comes last so the 36dp sits inside the
    // border.
    Column(
        modifier = Modifier
            .widthIn(max = maxWidth.dp)
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, shape)
            .padding(36.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // The caller's children are stacked in this column with 24dp between each.
        content()
    }
}

/**
 * The account sign-in/-up modal — segmented Sign in / Create-account tabs, email +
 * password (+ confirmation when registering).
 */
@Composable
fun AuthCard(sync: SyncCoordinator, onShowQr: () -> Unit, onClose: () -> Unit) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    var isSignUp by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var isSubmitting by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once when the card enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { sync.clearAuthError() }

    // A mismatch is only reported once something is typed into the confirmation, so an empty
    // confirm field shows no banner while registering.
    val passwordsMismatch = isSignUp && confirm.isNotEmpty() && password != confirm
    val validation: String? = if (passwordsMismatch) strings.passwordsDontMatch else null
    // Example: signing in with "a@b" and a 5-character password is blocked, and a 6-character one
    // enables submit. When registering, the confirmation must also be non-empty and equal, so
    // "secret1" against "secret2" sets passwordsMismatch and disables submit.
    val canSubmit = email.isNotBlank() && password.length >= 6 &&
        (!isSignUp || (confirm.isNotEmpty() && !passwordsMismatch))

    // Return / the form button signs in. Suspends, so launch into the screen scope.
    val submit: () -> Unit = remember(canSubmit, scope, sync, onClose) {
        {
            // The isSubmitting guard stops a second sign-in while one is in flight, for example
            // Enter pressed while the button's request is still running. It is set before the
            // coroutine is dispatched, so a second press right after the first is stopped too.
            if (canSubmit && !isSubmitting) {
                isSubmitting = true
                scope.launch {
                    // isSignUp, email and password are read from their state when the coroutine
                    // runs, not from when the lambda was remembered.
                    val ok = if (isSignUp) sync.signUp(email, password) else sync.signIn(email, password)
                    // Cleared whether or not the call succeeded, so a failed attempt re-enables
                    // the form. The card closes only on success.
                    isSubmitting = false
                    if (ok) onClose()
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .onPreviewKeyEvent {
                // Preview handlers run before the focused text field sees the key, so Enter
                // submits from any field. Only KeyDown is handled, so the matching KeyUp does not
                // submit again. Returning true consumes Enter, and false lets other keys reach the
                // fields.
                if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) { submit(); true } else false
            },
        contentAlignment = Alignment.TopStart,
    ) {
        ModalCard {
            // Header: title + close.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                DSText(strings.zoltAccount, Modifier.weight(1f), DSFont.bodySemibold)
                DSModalCloseButton(onClose)
            }
            DSSegmentedTabs(
                listOf(strings.signIn, strings.createAccountTab),
                if (isSignUp) 1 else 0,
                {
                    // Tab index 1 is Create account and 0 is Sign in. Switching tabs also clears
                    // the coordinator's auth error.
                    isSignUp = it == 1
                    sync.clearAuthError()
                },
            )
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                DSTextField(email, { email = it }, strings.email)
                DSTextField(password, { password = it }, strings.passwordMinLength, isPassword = true)
                // The confirmation field exists only in sign-up mode. Its text stays in confirm
                // after switching back, but it is ignored because canSubmit and passwordsMismatch
                // check isSignUp first.
                if (isSignUp) DSTextField(confirm, { confirm = it }, strings.confirmPassword, isPassword = true)
            }
            // Form-local mismatch wins; otherwise the last auth error glossed into copy.
            (validation ?: sync.authMessage?.let { strings.message(it) })?.let { ErrorBanner(it) }
            // Enabled only when the form is valid and no request is running. The loading state
            // comes from the same isSubmitting flag.
            DSGradientButton(onClick = { submit() }, loading = isSubmitting, enabled = canSubmit && !isSubmitting) {
                DSText(if (isSignUp) strings.createTheAccount else strings.signIn)
            }
            val qrInteraction = rememberDSInteraction()
            // Plain text made clickable; it only calls onShowQr and leaves the form fields as they
            // are.
            DSText(
                strings.qrSignInButton,
                Modifier.dsClickable(qrInteraction.source, onClick = onShowQr),
                font = DSFont.footnote,
                color = DSColor.textSecondary,
            )
            DSText(strings.accountOptionalNote, font = DSFont.footnote, color = DSColor.textQuaternary)
        }
    }
}

/**
 * The in-content Account page (signed in): plan status, pairing QR, account management,
 * connected devices and sign-out. Hosted links use the locale language.
 */
@Composable
fun AccountPage(
    sync: SyncCoordinator,
    http: HttpClient,
    onUpgrade: () -> Unit,
    onConnectPhone: () -> Unit,
) {
    val strings = LocalStrings.current
    // With no session the page composes nothing and returns before the effect is started, so the
    // device refresh runs only when signed in.
    val session = sync.session ?: return
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the device list is refreshed once each time the page enters composition.
    LaunchedEffect(Unit) { sync.refreshDevices() }

    // Keeps only the primary subtag: "pt-BR" gives "pt", and a code without a hyphen, such as
    // "en", is kept whole.
    val language = strings.languageCode.substringBefore('-')
    // Remembered with no keys, so one BillingClient is built per page instance and keeps the http
    // client it was first given.
    val billing = remember { BillingClient(http) }

    Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier.widthIn(max = 640.dp).padding(32.dp, 24.dp, 32.dp, 32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // 1. Plan status and subscription details.
            DSSettingsCard(
                title = strings.connectedAccount,
                description = session.email ?: "",
                badge = { ProAccountAccessory(sync, onUpgrade) },
            ) { SubscriptionDetails(sync, http, onUpgrade) }

            // 2. Pairing QR.
            DSSettingsCard(
                title = strings.qrTitle,
                description = strings.qrScanHint,
            ) { DSGradientButton(strings.qrScanButton, onConnectPhone, fullWidth = false) }

            // 3. Manage the account on the web. Deep-linked in the locale language with a handoff token.
            DSSettingsCard(
                title = strings.manageAccountTitle,
                description = strings.manageAccountText,
            ) {
                // An empty path targets the account root. The delete link below passes "/delete"
                // to the same helper.
                DSGradientButton(
                    strings.manageAccount,
                    { openAccount(scope, sync, language, billing, "") },
                    fullWidth = false,
                )
            }

            // 4. Connected devices (revoke).
            DSSettingsCard(title = strings.devicesTitle, description = strings.devicesText) { DevicesList(sync) }

            // 5. Sign out + delete this account.
            DSSettingsCard(
                title = strings.signOutTitle,
                description = strings.signOutText,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Launched in the page scope; the button neither waits for nor shows progress
                    // for the sign-out call.
                    DSGradientButton(strings.signOut, { scope.launch { sync.signOut() } }, fullWidth = false)
                    val deleteInteraction = rememberDSInteraction()
                    DSText(
                        strings.deleteMyAccount,
                        Modifier
                            .padding(horizontal = 8.dp)
                            .dsClickable(
                                deleteInteraction.source,
                                onClick = { openAccount(scope, sync, language, billing, "/delete") },
                            ),
                        font = DSFont.footnote,
                        color = DSColor.textTertiary,
                    )
                }
            }
        }
    }
}

/** Open an account deep-link with a handoff token in [lang], falling back to the plain URL. */
internal fun openAccount(scope: CoroutineScope, sync: SyncCoordinator, lang: String, billing: BillingClient, path: String) {
    scope.launch {
        // With no access token, the link request is skipped entirely.
        val token = sync.currentAccessToken()
        // A null token and a createAccountLink that throws (caught by runCatching) both fall back
        // to the plain URL. That URL carries the same path and adds lang as a query parameter, for
        // example path "/delete" with lang "pt".
        val url = token?.let { runCatching { billing.createAccountLink(path, lang, it) }.getOrNull() }
            ?: "https://account.example-app.example$path?lang=$lang"
        // Opened only after the token and link lookups have finished inside the coroutine.
        openExternalUrl(url)
    }
}

/**
 * The connected-devices list. Loading shows a spinner, empty shows the placeholder, and each
 * registered device renders an icon, the platform label and a "last active" line; this device
 * wears a "this device" badge, the others a Disconnect action.
 */
@Composable
private fun DevicesList(coordinator: SyncCoordinator) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Id of the device being disconnected, or null for none. Only null enables the Disconnect
    // buttons.
    var revokingId by remember { mutableStateOf<String?>(null) }

    Column(verticalArrangement = Arrangement.Top) {
        when {
            // The spinner shows only while loading with nothing listed. A refresh with devices
            // already present keeps the current rows visible instead.
            coordinator.isLoadingDevices && coordinator.devices.isEmpty() -> Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DSSpinner(size = 14.dp)
                DSText(strings.loading, font = DSFont.footnote, color = DSColor.textTertiary)
            }
            coordinator.devices.isEmpty() -> DSText(
                strings.noDevices,
                font = DSFont.footnote,
                color = DSColor.textTertiary,
            )
            else -> {
                coordinator.devices.forEachIndexed { index, device ->
                    DeviceRow(
                        device = device,
                        isThisDevice = device.id == coordinator.currentDeviceId,
                        isRevoking = revokingId == device.id,
                        actionsEnabled = revokingId == null,
                        onRevoke = {
                            scope.launch {
                                // Set inside the coroutine, so the row switches to its spinner and
                                // every other Disconnect button disables until revokeDevice
                                // returns and the id is cleared.
                                revokingId = device.id
                                coordinator.revokeDevice(device.id)
                                revokingId = null
                            }
                        },
                    )
                    // Dividers go only between rows: with three devices they follow index 0 and 1,
                    // and none follows the last.
                    if (index < coordinator.devices.size - 1) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 10.dp)
                                .height(1.dp)
                                .background(DSColor.borderSubtle),
                        )
                    }
                }
            }
        }
        // Shown under whichever branch was drawn, including the loading and empty states.
        coordinator.devicesError?.let { error ->
            DSText(
                strings.message(error),
                Modifier.padding(top = 6.dp),
                font = DSFont.footnote,
                color = DSColor.errorText,
            )
        }
    }
}

/** One device row: platform icon, display name (+ "this device" badge), platform label and
 * a "last active" line; this device is marked, other devices offer Disconnect. */
@Composable
private fun DeviceRow(
    device: SyncedDevice,
    isThisDevice: Boolean,
    isRevoking: Boolean,
    actionsEnabled: Boolean,
    onRevoke: () -> Unit,
) {
    val strings = LocalStrings.current
    // Platform strings are matched exactly. "android" and "ios" get the phone icon, "macos" and
    // "windows" the desktop icon, and anything else, including other casing, the laptop icon.
    val platformIcon = when (device.platform) {
        "android", "ios" -> ZoltIcons.iphone
        "macos", "windows" -> ZoltIcons.desktopComputer
        else -> ZoltIcons.laptopComputer
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 28dp slot keeps names aligned across rows even though the icons differ.
        Box(Modifier.width(28.dp), contentAlignment = Alignment.Center) {
            DSIcon(platformIcon, size = 18f, color = DSColor.textSecondary)
        }
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DSText(device.name, maxLines = 1, font = DSFont.bodyMedium)
                if (isThisDevice) {
                    DSText(
                        strings.thisDevice,
                        Modifier
                            .background(DSGradient.accent, CircleShape)
                            .padding(horizontal = 7.dp, vertical = 2.dp),
                        font = DSFont.caption,
                        color = DSColor.accentForeground,
                    )
                }
            }
            DSText(strings.platformLabel(device.platform), font = DSFont.caption, color = DSColor.textTertiary)
            DSText(
                strings.lastActive(formatLastActive(device.lastSeen, strings.languageCode)),
                font = DSFont.caption,
                color = DSColor.textQuaternary,
            )
        }
        // The current device gets no Disconnect button, so it cannot be revoked from this list.
        if (!isThisDevice) {
            DSGradientButton(onClick = onRevoke, fullWidth = false, enabled = actionsEnabled) {
                // The spinner replaces the label only on the row being revoked. Other rows keep
                // their label but are disabled through actionsEnabled.
                if (isRevoking) DSSpinner(size = 14.dp)
                else DSText(strings.disconnect, font = DSFont.footnote, color = DSColor.accentForeground)
            }
        }
    }
}

/** Renders an instant in the system time zone as a locale-aware medium date + short time line. */
@SuppressLint("NewApi")
private fun formatLastActive(instant: Instant, languageCode: String): String {
    // The language code is parsed with forLanguageTag, and the medium date and short time patterns
    // come from that locale.
    val formatter = DateTimeFormatter
        .ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .withLocale(Locale.forLanguageTag(languageCode))
    // Converts through epoch milliseconds, so sub-millisecond precision is dropped, then places
    // the instant in the system default zone by its id. The SuppressLint annotation only silences
    // lint's API-level check for these java.time calls.
    return formatter.format(java.time.Instant.ofEpochMilli(instant.toEpochMilliseconds()).atZone(ZoneId.of(TimeZone.currentSystemDefault().id)))
}
