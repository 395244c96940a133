/*
 * Shows the in-app APK update flow in two Compose surfaces. The first is a fixed-width modal card
 * that renders the updater's current ApkUpdateState as one of four things: download progress, an
 * install prompt, a failure notice or an offer. The second is a settings card with a status line
 * and at most one action button. Both read updater.state when they compose and, from their
 * buttons, call updater's download, install or checkNow. The offeredVersion extension pulls out
 * the version carried by states that have one, and the modal uses it to record a dismissed
 * version.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.sylavia.android.platform.update.ApkUpdateState
import com.sylavia.android.platform.update.ApkUpdater
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSGradientProgressBar
import com.sylavia.designsystem.components.DSSettingsCard
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.i18n.LocalStrings

import kotlinx.coroutines.CoroutineScope

@Composable
fun UpdateCard(updater: ApkUpdater, scope: CoroutineScope, onClose: () -> Unit) {
    val s = LocalStrings.current
    val state = updater.state
    // Read once, before the when, so that every "Later" button dismisses the version shown in this
    // composition. It is null for states without a version, and then close only calls onClose.
    val versionForDismiss = state.offeredVersion()
    val close: () -> Unit = {
        versionForDismiss?.let(updater::setDismissedVersion)
        onClose()
    }
    val shape = RoundedCornerShape(DSRadius.modal)
    Column(
        modifier = Modifier
            .width(480.dp)
            .clip(shape)
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, shape)
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        when (state) {
            is ApkUpdateState.Downloading -> {
                DSText(s.updateDownloading(state.version), font = DSFont.bodySemibold)
                DSGradientProgressBar(state.progress, Modifier.fillMaxWidth(), 6.dp)
                // Progress is scaled to a percentage and truncated. For example, a progress of
                // 0.427 gives 42.7, which shows as "42 %".
                DSText("${(state.progress * 100).toInt()} %", color = DSColor.textQuaternary, font = DSFont.mono)
                DSGradientButton(s.later, close)
            }
            is ApkUpdateState.Ready, is ApkUpdateState.NeedsPermission -> {
                // Ready and NeedsPermission share the title and the button row. Only the body text
                // differs: the permission message replaces the version text.
                DSText(s.updateReadyTitle, font = DSFont.bodySemibold)
                DSText(
                    if (state is ApkUpdateState.NeedsPermission) s.updateInstallPermissionPhone
                    else s.updateReadyPhoneText(versionForDismiss.orEmpty()),
                    color = DSColor.textSecondary,
                    font = DSFont.body,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // weight(1f) on both buttons splits the row width equally between Install and
                    // Later.
                    DSGradientButton(s.installUpdate, updater::install, modifier = Modifier.weight(1f))
                    DSGradientButton(s.later, close, modifier = Modifier.weight(1f))
                }
            }
            is ApkUpdateState.Failed -> {
                DSText(s.updateCheckFailed, color = DSColor.textSecondary, font = DSFont.body)
                // OK calls onClose directly rather than close, so a failure records no dismissed
                // version.
                DSGradientButton(s.ok, onClose)
            }
            else -> {
                // This branch also catches Idle, Checking and UpToDate. For those states
                // offeredVersion is null, so the text receives an empty version.
                DSText(s.updateAvailableTitle, font = DSFont.bodySemibold)
                DSText(s.updateAvailableText(versionForDismiss.orEmpty()), color = DSColor.textSecondary, font = DSFont.body)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    DSGradientButton(s.downloadUpdate, updater::download, modifier = Modifier.weight(1f))
                    DSGradientButton(s.later, close, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
fun UpdatesSettingsCard(updater: ApkUpdater, scope: CoroutineScope, onOpenUpdate: () -> Unit) {
    // When updates are unsupported, the composable emits nothing and the settings card is absent.
    if (!updater.isSupported) return
    val s = LocalStrings.current
    DSSettingsCard(s.updatesTitle, s.updatesText) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            DSText(s.appVersion(updater.currentVersion), font = DSFont.bodyMedium)
            val state = updater.state
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                DSText(
                    when (state) {
                        // Idle has no status to report, so the status line stays blank.
                        ApkUpdateState.Idle -> ""
                        ApkUpdateState.Checking -> s.updateChecking
                        ApkUpdateState.UpToDate -> s.updateUpToDate
                        ApkUpdateState.Failed -> s.updateCheckFailed
                        is ApkUpdateState.Available -> s.updateAvailableText(state.version)
                        is ApkUpdateState.Downloading -> s.updateDownloading(state.version) + " — ${(state.progress * 100).toInt()} %"
                        is ApkUpdateState.Ready -> s.updateReadyPhoneText(state.version)
                        is ApkUpdateState.NeedsPermission -> s.updateInstallPermissionPhone
                    },
                    Modifier.weight(1f), DSFont.footnote, DSColor.textTertiary,
                )
                // The button depends on the state. Available gets Download. Ready and
                // NeedsPermission get Install. Downloading gets no button. Every other state gets
                // a check button.
                when {
                    state is ApkUpdateState.Available || state is ApkUpdateState.Ready || state is ApkUpdateState.NeedsPermission ->
                        DSGradientButton(
                            if (state is ApkUpdateState.Available) s.downloadUpdate else s.installUpdate,
                            {
                                // The lambda captures the state of this composition. After
                                // starting the action it calls onOpenUpdate, which lets the caller
                                // open the update view.
                                if (state is ApkUpdateState.Available) updater.download() else updater.install()
                                onOpenUpdate()
                            },
                            Modifier,
                            false,
                        )
                    // No button while downloading, because the status text already shows the
                    // progress percentage.
                    state is ApkUpdateState.Downloading -> Unit
                    else -> DSGradientButton(s.checkForUpdates, updater::checkNow, Modifier, false, enabled = state != ApkUpdateState.Checking)
                }
            }
        }
    }
}

/**
 * The when lists every case and has no else branch. A new ApkUpdateState variant therefore has to
 * be added here before this expression compiles.
 */
fun ApkUpdateState.offeredVersion(): String? = when (this) {
    is ApkUpdateState.Available -> version
    is ApkUpdateState.Downloading -> version
    is ApkUpdateState.Ready -> version
    is ApkUpdateState.NeedsPermission -> version
    // These object states carry no version, so nothing can be dismissed or shown.
    ApkUpdateState.Idle, ApkUpdateState.Checking, ApkUpdateState.UpToDate, ApkUpdateState.Failed -> null
}
