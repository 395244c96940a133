/*
 * Runs sign-in by QR code: a modal card either hands a caller-supplied link to a QRLoginController
 * or opens the system QR scanner and passes it the scanned text. The card then renders whatever
 * phase the controller reports. The controller is created once per composition and cancelled when
 * the card leaves. A local serverError flag, set when the scanner itself fails, takes priority
 * over the phase until startScan clears it. Status and Retry draw the waiting, success and failure
 * states, and qrFailureMessage turns each failure reason into text.
 */
package com.sylavia.android.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.sylavia.core.sync.QRLoginClient
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSModalCloseButton
import com.sylavia.designsystem.components.DSSecondaryButton
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.QRLoginController
import com.sylavia.presentation.QRLoginFailure
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.Strings
import com.sylavia.presentation.i18n.LocalStrings
import io.ktor.client.HttpClient
import kotlinx.coroutines.delay

/** Feature flag for sign-in by QR code. */
internal const val QR_SIGN_IN_ENABLED = true

/**
 * Sign-in by QR. Opens the system code scanner (or uses [scannedLink] when the
 * caller already has one) and shows the state of the shared [QRLoginController].
 */
@Composable
fun QrScanCard(
    sync: SyncCoordinator,
    http: HttpClient,
    scannedLink: String? = null,
    onClose: () -> Unit,
) {
    val t = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single controller across recompositions, bound to this composition's
    // coroutine scope, so the controller's work is tied to the card's lifetime.
    val controller = remember {
        QRLoginController(sync, QRLoginClient(http), scope)
    }
    // This flag is separate from the controller phase: it is set only by the scanner's failure
    // listener and cleared at the start of each startScan call.
    val serverError = remember { mutableStateOf(false) }

    // Cancel the login session when the card leaves composition.
    DisposableEffect(controller) { onDispose { controller.cancel() } }

    // Use a link handed in by the caller, otherwise open the scanner.
    LaunchedEffect(Unit) {
        // The Unit key makes this run once per composition, so a later change to scannedLink does
        // not start a second scan.
        if (scannedLink != null) controller.scan(scannedLink) else startScan(controller, context, serverError, onClose)
    }

    // Close the card shortly after a sign-in completes.
    val phase = controller.phase
    // Keyed on the phase, so this effect restarts on every phase change. If the phase leaves
    // SignedIn or Approved during the 1200 ms delay, the effect is cancelled and onClose is not
    // called.
    LaunchedEffect(phase) {
        if (controller.phase == QRLoginController.Phase.SignedIn || controller.phase == QRLoginController.Phase.Approved) {
            delay(1200)
            onClose()
        }
    }

    ModalCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            DSText(t.qrTitle, modifier = Modifier.weight(1f), font = DSFont.bodySemibold)
            DSModalCloseButton(onClose)
        }

        // When the scanner has failed, the controller phase is not shown at all; only a retry with
        // the server-failure message appears.
        if (serverError.value) {
            Retry(t.qrFailureServer, t) { startScan(controller, context, serverError, onClose) }
        } else {
            when (val p = controller.phase) {
                // Idle, Starting and SigningIn share one spinner state, so the user sees no
                // difference between them.
                QRLoginController.Phase.Idle,
                QRLoginController.Phase.Starting,
                QRLoginController.Phase.SigningIn -> Status(t.qrSigningIn, loading = true)

                QRLoginController.Phase.WaitingForApproval -> Status(t.qrWaitingForApproval, loading = true)

                is QRLoginController.Phase.Confirming -> {
                    // Falls back to "Zolt" when there is no peer or the peer has no label.
                    val label = p.peer?.label ?: "Zolt"
                    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        DSText(t.qrConfirmTitle(label), font = DSFont.bodyMedium)
                        DSText(
                            t.qrConfirmMessage,
                            color = DSColor.textTertiary,
                            font = DSFont.footnote,
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Deny and Allow get equal widths through weight(1f); each one passes
                            // its choice straight to controller.confirm.
                            DSSecondaryButton(
                                t.qrDeny,
                                onClick = { controller.confirm(false) },
                                modifier = Modifier.weight(1f),
                            )
                            DSGradientButton(
                                t.qrAllow,
                                onClick = { controller.confirm(true) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }

                // Approved and SignedIn show the checkmark instead of a spinner, and the phase
                // effect above closes the card after the delay.
                QRLoginController.Phase.Approved -> Status(t.qrApprovedMessage, loading = false)
                QRLoginController.Phase.SignedIn -> Status(t.qrSignedInMessage, loading = false)
                // Every terminal failure offers the same retry, which runs startScan again rather
                // than reusing the earlier link.
                QRLoginController.Phase.Denied -> Retry(t.qrDeniedMessage, t) { startScan(controller, context, serverError, onClose) }
                QRLoginController.Phase.Expired -> Retry(t.qrExpiredMessage, t) { startScan(controller, context, serverError, onClose) }
                is QRLoginController.Phase.Failed -> Retry(qrFailureMessage(p.failure, t), t) {
                    startScan(controller, context, serverError, onClose)
                }
                // This card shows no QR code; nothing to render for this phase.
                is QRLoginController.Phase.ShowingCode -> Unit
            }
        }
    }
}

/** Open the system code scanner and feed the result to the controller. */
private fun startScan(
    controller: QRLoginController,
    context: Context,
    serverError: MutableState<Boolean>,
    onClose: () -> Unit,
) {
    // Drop any prior (possibly failed) session before scanning again.
    controller.cancel()
    // Cleared here so a retry after a scanner failure goes back to showing the controller phase.
    serverError.value = false
    // Limiting the scanner to the QR format means it only returns QR codes. Auto-zoom lets it zoom
    // in on distant codes.
    val options = GmsBarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
        .enableAutoZoom()
        .build()
    // A barcode with no raw value is passed on as an empty string, so the controller handles that
    // case rather than this function.
    GmsBarcodeScanning.getClient(context, options).startScan()
        .addOnSuccessListener { barcode -> controller.scan(barcode.rawValue.orEmpty()) }
        // User backed out of the scanner — close the card rather than sit idle.
        .addOnCanceledListener { onClose() }
        // Scanner failed — show the retry state.
        .addOnFailureListener { serverError.value = true }
}

// ── States (mapped from the controller phase) ────────────────────────────
@Composable
private fun Status(message: String, loading: Boolean) {
    // The 160 dp minimum height matches the one in Retry, so the card keeps a steady height as it
    // moves between states.
    Column(
        Modifier.fillMaxWidth().heightIn(min = 160.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
    ) {
        // loading picks the spinner, and otherwise the checkmark icon, which appears for the
        // Approved and SignedIn messages.
        if (loading) DSSpinner(size = 24.dp) else DSIcon(ZoltIcons.checkmarkCircleFill, 22f, DSColor.accentStart)
        DSText(message, color = DSColor.textSecondary, font = DSFont.footnote, textAlign = TextAlign.Center)
    }
}

/** Terminal message + a Retry that re-opens the scanner. */
@Composable
private fun Retry(message: String, t: Strings, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().heightIn(min = 160.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        DSText(message, color = DSColor.textSecondary, font = DSFont.footnote, textAlign = TextAlign.Center)
        // The button shows the scan label and calls onRetry, which the caller always sets to
        // startScan.
        DSGradientButton(t.qrScanButton, onRetry, Modifier, false)
    }
}

/**
 * Written as a when expression with no else branch, so it must cover every QRLoginFailure case.
 * Adding a new case will not compile until it is given a message here.
 */
private fun qrFailureMessage(failure: QRLoginFailure, t: Strings): String = when (failure) {
    QRLoginFailure.Network -> t.qrFailureNetwork
    QRLoginFailure.NotZoltCode -> t.qrFailureNotZolt
    QRLoginFailure.MustSignIn -> t.qrFailureMustSignIn
    QRLoginFailure.SessionUnavailable -> t.qrFailureSession
    QRLoginFailure.AlreadySignedIn -> t.qrFailureAlreadySignedIn
    QRLoginFailure.InvalidCode -> t.qrFailureInvalid
    QRLoginFailure.Server -> t.qrFailureServer
}
