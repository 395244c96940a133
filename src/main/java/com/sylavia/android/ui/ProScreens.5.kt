package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sylavia.core.sync.BillingClient
import com.sylavia.core.sync.BillingPortalFlow
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.ProCheckoutFailure
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.i18n.Strings

import io.ktor.client.HttpClient

import kotlinx.coroutines.launch

@Composable
fun SubscriptionDetails(
    sync: SyncCoordinator,
    http: HttpClient,
    onChangePlan: () -> Unit,
) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Remembered so recomposition reuses one client instead of building a new one around the same
    // HttpClient each time.
    val billingClient = remember { BillingClient(http) }
    // Held in remembered state so recomposition keeps it. Both buttons read it to decide whether
    // they are enabled.
    val portalFlow = remember { mutableStateOf<BillingPortalFlow?>(null) }
    val flashError = remember { mutableStateOf<String?>(null) }
    val subscription = sync.subscription
    val interaction = rememberDSInteraction()
    // Type and period labels, then the management actions.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Labeled(strings.subscriptionTypeLabel, subscriptionType(subscription, sync.isPro, strings))
        // The period row is left out entirely when no period text is returned.
        subscriptionPeriod(subscription, sync.isPro, strings, sync.interfaceLanguage())?.let {
            Labeled(strings.subscriptionPeriodLabel, it)
        }
        if (canManage(subscription, sync.isPro)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DSGradientButton(
                    title = strings.subscriptionChangePlan,
                    onClick = onChangePlan,
                    enabled = portalFlow.value == null,
                )
                // "Cancel subscription" hides when already canceled; a trial
                // gets its own label.
                if (subscription?.status != "canceled") {
                    DSText(
                        text = if (subscription?.status == "trialing") strings.subscriptionCancelTrial
                        else strings.subscriptionCancel,
                        style = DSFont.footnote,
                        color = DSColor.textTertiary,
                        modifier = Modifier.dsClickable(
                            interaction = interaction.source,
                            enabled = portalFlow.value == null,
                            onClick = {
                                scope.launch {
                                    // Clear the previous error before a new attempt so a stale
                                    // message does not stay up during or after a retry.
                                    flashError.value = null
                                    // A null result means the portal could not be opened, so the
                                    // error is set. A non-null flow stays in state and disables
                                    // both actions while it is held.
                                    portalFlow.value = billingClient.openPortal(sync)
                                    if (portalFlow.value == null) {
                                        flashError.value = strings.proCheckoutFailed
                                    }
                                }
                            },
                        ),
                    )
                }
            }
        }
        // Drawn outside the management row, so an error still shows if the actions are hidden.
        flashError.value?.let { DSText(it, style = DSFont.footnote, color = DSColor.errorText) }
    }
}

/** Which message a failed checkout shows. */
private fun checkoutMessage(failure: ProCheckoutFailure, strings: Strings): String = when (failure) {
    ProCheckoutFailure.Network -> strings.proCheckoutNetwork
    ProCheckoutFailure.AlreadyPro -> strings.proAlreadyPro
    // Sign-in and server failures have no message of their own and show the generic checkout
    // failure.
    ProCheckoutFailure.MustSignIn,
    ProCheckoutFailure.Server,
    -> strings.proCheckoutFailed
}
