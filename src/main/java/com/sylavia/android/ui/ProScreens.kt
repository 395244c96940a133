package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.sylavia.core.model.isTrialEligible
import com.sylavia.core.sync.BillingClient
import com.sylavia.core.sync.BillingPlan
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSModalCloseButton
import com.sylavia.designsystem.components.DSSecondaryButton
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.ProCheckoutController
import com.sylavia.presentation.ProPricing
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.i18n.Strings
import io.ktor.client.HttpClient
import kotlinx.coroutines.delay

/**
 * The exhaustive when makes any new ProReason case fail to compile here until it has text.
 */
private fun reasonText(reason: ProReason, s: Strings): String {
    return when (reason) {
        ProReason.Favorites -> s.proReasonFavorites
        ProReason.WatchLater -> s.proReasonWatchLater
        ProReason.Sources -> s.proReasonSources
        ProReason.Profiles -> s.proReasonProfiles
    }
}

/**
 * Upgrade card: the Pro benefits, the plan picker and the checkout steps.
 * A Stripe monthly or yearly subscriber sees it as a plan change.
 */
@Composable
fun ProUpgradeCard(
    sync: SyncCoordinator,
    http: HttpClient,
    reason: ProReason?,
    onSignIn: () -> Unit,
    onClose: () -> Unit,
) {
    val s = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Created once per card, with no remember keys, and bound to the composition's scope. The
    // DisposableEffect below releases it when the card leaves composition.
    val controller = remember {
        ProCheckoutController(sync, BillingClient(http), scope)
    }
    // The current plan of a Stripe monthly or yearly subscriber, else null.
    val subscription = remember {
        // Only a subscription whose source is "stripe" and whose plan is "monthly" or "yearly"
        // counts as current. Any other source or plan string gives null, so that user gets the
        // plain upgrade flow.
        if (sync.isPro() && sync.subscription?.source == "stripe") {
            when (sync.subscription?.plan) {
                "monthly" -> BillingPlan.Monthly
                "yearly" -> BillingPlan.Yearly
                else -> null
            }
        } else {
            null
        }
    }
    val isChanging = subscription != null
    // A subscriber starts with Lifetime selected, so the primary action begins as checkout rather
    // than a recurring-plan switch. Everyone else starts on Yearly.
    val plan = remember { mutableStateOf(if (subscription != null) BillingPlan.Lifetime else BillingPlan.Yearly) }
    // True when a subscriber has picked a recurring plan.
    val switchesPlan = subscription != null && selectedPlan(plan) != BillingPlan.Lifetime
    val portalBusy = remember { mutableStateOf(false) }
    val portalFailed = remember { mutableStateOf(false) }
    // Evaluated on every recomposition from the live subscription, unlike the remembered current
    // plan above.
    val trialEligible = isTrialEligible(sync.subscription)
    val lang = sync.interfaceLanguage()

    DisposableEffect(controller) { onDispose { controller.dispose() } }

    // Close the card shortly after the payment is confirmed.
    LaunchedEffect(controller.phase) {
        if (controller.phase == ProCheckoutController.Phase.Paid) {
            delay(1500)
            onClose()
        }
    }

    Column(
        modifier = Modifier
            .widthIn(max = 440.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(DSRadius.modal))
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, RoundedCornerShape(DSRadius.modal))
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            DSText(
                text = if (isChanging) s.subscriptionChangePlan else s.proUpgradeTitle,
                style = DSFont.sectionTitle,
                modifier = Modifier.weight(1f),
            )
            DSModalCloseButton(onClick = onClose)
        }

        // Subscribers changing plan skip the reason, subtitle and benefit list.
        if (!isChanging) {
            if (reason != null) {
                DSText(text = reasonText(reason, s), style = DSFont.body, color = DSColor.textSecondary)
            }
            DSText(
                text = s.proUpgradeSubtitle,
                style = DSFont.footnote,
                color = DSColor.textTertiary,
            )

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                listOf(
                    s.proBenefitSync,
                    s.proBenefitProgress,
                    s.proBenefitLists,
                    s.proBenefitSources,
                    s.proBenefitProfiles,
                ).forEach { benefit ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        DSIcon(symbol = ZoltIcons.checkmarkCircleFill, size = 14f, tint = DSColor.accentStart)
                        DSText(text = benefit, style = DSFont.body)
                    }
                }
            }
        }

        // Plan selector.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cards follow the declaration order of BillingPlan, and the current plan is marked
            // for subscribers only.
            BillingPlan.entries.forEach { entry ->
                PlanCard(
                    plan = entry,
                    isSelected = selectedPlan(plan) == entry,
                    isCurrent = entry == subscription,
                    trialEligible = trialEligible,
                    language = lang,
                    strings = s,
                    onClick = { onPlanSelected(entry, plan) },
                )
            }
        }

        // Without a session, the sign-in prompt replaces the whole checkout area, so failures and
        // phases are not shown.
        if (sync.session == null) {
            DSText(
                text = s.proNeedsAccount,
                style = DSFont.footnote,
                color = DSColor.textTertiary,
            )
            DSSecondaryButton(text = s.signInWithZoltAccount, onClick = onSignIn)
        } else {
            // A failure message stays above whatever the current phase renders.
            controller.failure?.let {
                DSText(
                    text = checkoutMessage(it, s),
                    style = DSFont.footnote,
                    color = DSColor.errorText,
                )
            }

            when (controller.phase) {
                // Disabled and loading with no content while checkout is requested, so the button
                // cannot be pressed twice.
                ProCheckoutController.Phase.Requesting ->
                    DSGradientButton(onClick = {}, enabled = false, loading = true) {}
                ProCheckoutController.Phase.Verifying ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            DSSpinner(size = 16.dp)
                            DSText(text = s.proWaitingForPayment, style = DSFont.footnote, color = DSColor.textSecondary)
                        }
                        // The reopen link appears only once the controller holds a URL to return
                        // to.
                        controller.reopenUrl?.let { url ->
                            val reopenSource = rememberDSInteraction()
                            DSText(
                                text = s.proReopenPayment,
                                style = DSFont.footnote,
                                color = DSColor.textSecondary,
                                modifier = Modifier.dsClickable(reopenSource, onClick = { openExternalUrl(url) }),
                            )
                        }
                    }
                ProCheckoutController.Phase.Paid ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        DSIcon(symbol = ZoltIcons.checkmarkCircleFill, size = 16f, tint = DSColor.accentStart)
                        DSText(text = s.proPaymentSuccess, style = DSFont.bodyMedium)
                    }
                else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Shown only to a subscriber who picks Lifetime, the one case where a
                    // recurring plan meets a one-time purchase.
                    if (isChanging && selectedPlan(plan) == BillingPlan.Lifetime) {
                        DSText(
                            text = s.proLifetimeUpgradeNotice,
                            style = DSFont.footnote,
                            color = DSColor.textSecondary,
                        )
                    }
                    if (showPortalFailed(portalFailed)) {
                        DSText(
                            text = s.subscriptionPortalFailed,
                            style = DSFont.footnote,
                            color = DSColor.errorText,
                        )
                    }
                    // The plan and portal states are passed as state holders and read at click
                    // time, so only the plain value switchesPlan must be a key. Without that key,
                    // a stale lambda would keep the old switch-or-checkout choice.
                    val onPrimary = remember(switchesPlan, controller, scope, onClose) {
                        {
                            onPrimaryClick(switchesPlan, controller, scope, plan, onClose, portalBusy, portalFailed)
                        }
                    }
                    // Disabled while the portal request runs, so a second tap cannot start another
                    // request.
                    DSGradientButton(
                        onClick = onPrimary,
                        loading = isPortalBusy(portalBusy),
                        enabled = !isPortalBusy(portalBusy),
                    ) {
                        if (isPortalBusy(portalBusy)) {
                            DSSpinner(size = 20.dp)
                        } else {
                            // Label priority: a subscriber always sees the change-plan label, even
                            // with Lifetime picked. Otherwise Lifetime shows buy, then trial
                            // eligibility shows start trial, then subscribe.
                            DSText(
                                text = if (isChanging) {
                                    s.subscriptionChangePlan
                                } else if (selectedPlan(plan) == BillingPlan.Lifetime) {
                                    s.proBuy
                                } else if (trialEligible) {
                                    s.proStartTrial
                                } else {
                                    s.proSubscribe
                                },
                                style = DSFont.bodySemibold,
                                color = DSColor.accentForeground,
                                maxLines = 1,
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        DSText(
                            text = if (selectedPlan(plan) == BillingPlan.Lifetime) s.proOneTimeNotice else s.proRenewalNotice,
                            style = DSFont.footnote,
                            color = DSColor.textTertiary,
                            textAlign = TextAlign.Center,
                        )
                        val termsSource = rememberDSInteraction()
                        // The terms link follows the interface language read above.
                        DSText(
                            text = s.proTermsAccept,
                            style = DSFont.footnote.copy(textDecoration = TextDecoration.Underline),
                            color = DSColor.textTertiary,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.dsClickable(termsSource, onClick = { openExternalUrl(ProPricing.termsUrl(lang)) }),
                        )
                    }
                }
            }
        }
    }
}
