/*
 * Renders the Pro upgrade and subscription screens and runs their checkout and billing-portal
 * steps. ProUpgradeCard keeps the picked plan and the portal busy and failed flags in remembered
 * MutableState values, read and written through small helper functions. A ProCheckoutController
 * owns the checkout phase and failure that decide the card's lower half. The subscription panel
 * builds its labels from the SyncCoordinator's subscription record, using pure helpers that match
 * on its plan, status and source strings. openPortal marks a portal flow as running, asks the
 * billing client for a portal URL with the current access token, opens it, then reloads the
 * subscription on a fixed schedule.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.sylavia.core.model.ProSubscription
import com.sylavia.core.model.isTrialEligible
import com.sylavia.core.sync.BillingClient
import com.sylavia.core.sync.BillingException
import com.sylavia.core.sync.BillingPlan
import com.sylavia.core.sync.BillingPortalFlow
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSIconButton
import com.sylavia.designsystem.components.DSModalCloseButton
import com.sylavia.designsystem.components.DSProBadge
import com.sylavia.designsystem.components.DSSecondaryButton
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.LibraryList
import com.sylavia.presentation.ProCheckoutController
import com.sylavia.presentation.ProCheckoutFailure
import com.sylavia.presentation.ProPricing
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.i18n.Strings
import io.ktor.client.HttpClient
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * Maps each ProReason to its localized explanation. The when has no else branch, so a new
 * ProReason value will not compile until it gets a string here.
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
    // remember without keys builds the controller once for as long as the card stays in the
    // composition, so later sync or http arguments never reach it.
    val controller = remember {
        ProCheckoutController(sync, BillingClient(http), scope)
    }
    // The current plan of a Stripe monthly or yearly subscriber, else null.
    val subscription = remember {
        // Both checks must hold: a non-Pro account, a source other than "stripe" or a plan other
        // than "monthly" or "yearly" gives null, and the card then acts as a first purchase.
        if (sync.isPro && sync.subscription?.source == "stripe") {
            when (sync.subscription?.plan) {
                "monthly" -> BillingPlan.Monthly
                "yearly" -> BillingPlan.Yearly
                else -> null
            }
        } else {
            null
        }
    }
    // Drives the title and the primary button label, and hides the reason and benefit list for
    // subscribers.
    val isChanging = subscription != null
    // Opens with Lifetime selected for a subscriber and with Yearly for everyone else; remember
    // keeps the pick across recompositions.
    val plan = remember { mutableStateOf(if (subscription != null) BillingPlan.Lifetime else BillingPlan.Yearly) }
    // True when a subscriber has picked a recurring plan.
    val switchesPlan = subscription != null && selectedPlan(plan) != BillingPlan.Lifetime
    // While true, the primary button is disabled and shows a spinner; only the portal path of
    // onPrimaryClick receives this state.
    val portalBusy = remember { mutableStateOf(false) }
    // When true, the idle view shows the portal failure text above the primary button.
    val portalFailed = remember { mutableStateOf(false) }
    // Computed on every recomposition; it picks the Start-trial label and the trial line on the
    // plan cards.
    val trialEligible = isTrialEligible(sync.subscription)
    val lang = sync.interfaceLanguage()

    // The key is the remembered controller, which never changes, so this only cancels the
    // controller when the card leaves the composition.
    DisposableEffect(controller) { onDispose { controller.cancel() } }

    // Close the card shortly after the payment is confirmed.
    LaunchedEffect(controller.phase) {
        // The effect restarts on every phase change, so if the phase leaves Paid within the 1500
        // ms, that delay is cancelled and onClose is not called.
        if (controller.phase == ProCheckoutController.Phase.Paid) {
            delay(1500)
            onClose()
        }
    }

    // Capped at 440 dp wide; the clip comes before the background so the fill takes the rounded
    // modal corners, and the border reuses the same shape.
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
            // weight(1f) gives the title all leftover width, which keeps the close button at the
            // row's end.
            DSText(
                text = if (isChanging) s.subscriptionChangePlan else s.proUpgradeTitle,
                style = DSFont.sectionTitle,
                modifier = Modifier.weight(1f),
            )
            DSModalCloseButton(onClick = onClose)
        }

        if (!isChanging) {
            // No reason line is shown when reason is null; the subtitle and benefits still are.
            if (reason != null) {
                DSText(text = reasonText(reason, s), style = DSFont.body, color = DSColor.textSecondary)
            }
            DSText(
                text = s.proUpgradeSubtitle,
                style = DSFont.footnote,
                color = DSColor.textTertiary,
            )

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The five benefits appear in this fixed order, each with the same accent
                // checkmark.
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
            // One card for each BillingPlan entry, in declaration order. Only the subscriber's own
            // plan gets isCurrent, which dims it and blocks taps. Every card receives the trial
            // flag.
            BillingPlan.entries.forEach { entry ->
                PlanCard(
                    plan = entry,
                    selected = selectedPlan(plan) == entry,
                    isCurrent = entry == subscription,
                    isTrial = trialEligible,
                    language = lang,
                    strings = s,
                    onClick = { onPlanSelected(entry, plan) },
                )
            }
        }

        // Without a session, only the sign-in prompt replaces the checkout controls; the plan
        // picker above stays usable.
        if (sync.session == null) {
            DSText(
                text = s.proNeedsAccount,
                style = DSFont.footnote,
                color = DSColor.textTertiary,
            )
            DSSecondaryButton(text = s.signInWithZoltAccount, onClick = onSignIn)
        } else {
            // A failure message shows above whatever the current phase renders.
            controller.failure?.let {
                DSText(
                    text = checkoutMessage(it, s),
                    style = DSFont.footnote,
                    color = DSColor.errorText,
                )
            }

            when (controller.phase) {
                // A disabled button with loading set and empty content holds the button's place
                // while checkout starts.
                ProCheckoutController.Phase.Starting ->
                    DSGradientButton(onClick = {}, enabled = false, loading = true) {}
                // A spinner row, plus a reopen link only while the controller holds a reopenUrl.
                ProCheckoutController.Phase.WaitingForPayment ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            DSSpinner(size = 16.dp)
                            DSText(text = s.proWaitingForPayment, style = DSFont.footnote, color = DSColor.textSecondary)
                        }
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
                // The success row stays visible until the LaunchedEffect above closes the card 1.5
                // s later.
                ProCheckoutController.Phase.Paid ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        DSIcon(symbol = ZoltIcons.checkmarkCircleFill, size = 16f, tint = DSColor.accentStart)
                        DSText(text = s.proPaymentSuccess, style = DSFont.bodyMedium)
                    }
                else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only a subscriber who picked Lifetime sees this notice.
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
                    // The keys keep the lambda stable across recompositions. plan, portalBusy and
                    // portalFailed are not keys, but they are the same remembered state objects
                    // each time, and the plan is read from planState on click, not captured.
                    val onPrimary = remember(switchesPlan, controller, scope, onClose) {
                        {
                            onPrimaryClick(switchesPlan, controller, scope, plan, onClose, portalBusy, portalFailed)
                        }
                    }
                    // loading and enabled both follow portalBusy, so a portal request in flight
                    // shows a spinner and blocks a second tap.
                    DSGradientButton(
                        onClick = onPrimary,
                        loading = isPortalBusy(portalBusy),
                        enabled = !isPortalBusy(portalBusy),
                    ) {
                        if (isPortalBusy(portalBusy)) {
                            DSSpinner(size = 20.dp)
                        } else {
                            // Label priority: a subscriber always sees Change plan; otherwise
                            // Lifetime gives Buy, then trial eligibility gives Start trial, else
                            // Subscribe. Example: an eligible new user on Yearly sees Start trial,
                            // and tapping Lifetime switches it to Buy.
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
                        // A one-time notice for Lifetime and a renewal notice for Monthly or
                        // Yearly.
                        DSText(
                            text = if (selectedPlan(plan) == BillingPlan.Lifetime) s.proOneTimeNotice else s.proRenewalNotice,
                            style = DSFont.footnote,
                            color = DSColor.textTertiary,
                            textAlign = TextAlign.Center,
                        )
                        val termsSource = rememberDSInteraction()
                        // Opens the terms page that ProPricing gives for the interface language.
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

/**
 * When read during composition, .value subscribes the caller, so a new pick recomposes every card
 * and label that reads it.
 */
internal fun selectedPlan(state: MutableState<BillingPlan>): BillingPlan = state.value

/**
 * Reads the busy flag; composition reads of it make the button follow changes.
 */
private fun isPortalBusy(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the flag directly. For example, setting portalBusy to true recomposes the primary button
 * into a disabled spinner.
 */
internal fun setCheckoutBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes the flag; true makes the card show the portal failure text in its idle view.
 */
internal fun setCheckoutFailed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the failed flag for the idle view.
 */
private fun showPortalFailed(state: MutableState<Boolean>): Boolean = state.value

/**
 * A tap on a plan card only changes the selection; no checkout starts until the primary button is
 * pressed.
 */
private fun onPlanSelected(plan: BillingPlan, state: MutableState<BillingPlan>) {
    setSelectedPlan(state, plan)
}

/**
 * Every reader of the state recomposes on the write.
 */
private fun setSelectedPlan(state: MutableState<BillingPlan>, plan: BillingPlan) {
    state.value = plan
}

// Either hands the selected plan to the external checkout, or switches the subscription to it in
// the billing portal.
private fun onPrimaryClick(
    switchesPlan: Boolean,
    controller: ProCheckoutController,
    scope: CoroutineScope,
    planState: MutableState<BillingPlan>,
    onPurchased: () -> Unit,
    busyState: MutableState<Boolean>,
    failedState: MutableState<Boolean>,
) {
    // switchesPlan is false for a first purchase and for a subscriber who picked Lifetime, so both
    // go through controller.start; only a subscriber picking Monthly or Yearly takes the launch
    // branch.
    if (!switchesPlan) {
        // On this path the busy and failed states are never changed; the start callback opens
        // the checkout page.
        controller.start(selectedPlan(planState), openExternalUrlAction)
    } else {
        // The scope comes from rememberCoroutineScope in the card, so this work is cancelled when
        // the card leaves the composition.
        scope.launch { openPortalCheckout(controller, onPurchased, busyState, failedState, planState) }
    }
}

@Composable
fun ProPromoBanner(
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val s = LocalStrings.current
    val shape = RoundedCornerShape(DSRadius.modal)
    val shadowColor = Color.Black.copy(alpha = 0.35f)
    // One rounded shape serves the shadow, the clip and the border, so all three follow the same
    // outline; 35% black is both the ambient and the spot shadow color.
    Row(
        modifier = modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth()
            .shadow(elevation = 24.dp, shape = shape, ambientColor = shadowColor, spotColor = shadowColor)
            .clip(shape)
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, shape)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DSIcon(
            icon = ZoltIcons.sparkle,
            size = 16.0f,
            DSGradient.accent,
        )
        // weight(1f) gives the texts the leftover width so the button and the dismiss icon keep
        // their size; the title is held to one line and the subtitle to two.
        Column(
            modifier = Modifier.weight(1.0f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            DSText(
                text = s.proTitle,
                font = DSFont.bodySemibold,
                maxLines = 1,
            )
            DSText(
                text = s.proUpgradeSubtitle,
                font = DSFont.footnote,
                color = DSColor.textSecondary,
                maxLines = 2,
            )
        }
        DSGradientButton(
            label = s.proUpgrade,
            onClick = onUpgrade,
            fullWidth = false,
        )
        // Only calls onDismiss; whether the banner goes away is up to the caller.
        DSIconButton(
            onClick = onDismiss,
            size = 26.dp,
            background = DSColor.surfaceInput,
            selected = false,
        ) {
            DSIcon(ZoltIcons.close, 11.0f, DSGradient.accent)
        }
    }
}

@Composable
fun ListFullCard(
    list: LibraryList,
    onClose: () -> Unit,
) {
    val strings = LocalStrings.current
    val shape = RoundedCornerShape(DSRadius.modal)

    // Capped at 380 dp, with contents aligned to the start edge.
    Column(
        modifier = Modifier
            .widthIn(max = 380.dp)
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, shape)
            .padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        DSText(strings.listFullTitle, style = DSFont.bodySemibold)
        // Favorites gets its own message; every other LibraryList value shows the watch-later
        // text.
        DSText(
            if (list == LibraryList.Favorites) strings.favoritesFull else strings.watchLaterFull,
            style = DSFont.body,
            color = DSColor.textSecondary,
        )
        // The OK button only closes the card.
        DSGradientButton(strings.ok, onClose)
    }
}

@Composable
public fun ProAccountAccessory(
    sync: SyncCoordinator,
    onUpgrade: () -> Unit,
) {
    val strings = LocalStrings.current

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pro accounts see a badge in place of the upgrade button.
        if (sync.isPro) {
            DSProBadge()
        } else {
            DSGradientButton(strings.proUpgrade, onUpgrade, fullWidth = false)
        }

        // The refresh button is disabled while sync reports a subscription refresh in progress.
        DSIconButton(
            onClick = { sync.refreshSubscription() },
            size = 30.dp,
            enabled = !sync.isRefreshingSubscription,
        ) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
            )
        }
    }
}

/**
 * Converts the kotlinx Instant to java.time through epoch milliseconds, which drops any
 * sub-millisecond part. It is placed in the device's default zone and formatted as a SHORT
 * localized date for the given language tag.
 */
private fun formatShortDate(instant: Instant, languageCode: String): String =
    DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
        .withLocale(Locale.forLanguageTag(languageCode))
        .format(java.time.Instant.ofEpochMilli(instant.toEpochMilliseconds()).atZone(ZoneId.systemDefault()))

// One plan's selectable card: it shows the plan name, price and status line,
// and reacts to taps unless the plan is the current one.
@Composable
private fun PlanCard(
    plan: BillingPlan, selected: Boolean, isCurrent: Boolean,
    isTrial: Boolean, language: String, strings: Strings, onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(DSRadius.input)
    // The interaction source is passed to dsClickable for the card's tap handling.
    val ix = rememberDSInteraction()
    // Both whens have no else branch, so a new BillingPlan must be given a name and a period label
    // here.
    val planName = when (plan) {
        BillingPlan.Monthly -> strings.proPlanMonthly
        BillingPlan.Yearly -> strings.proPlanYearly
        BillingPlan.Lifetime -> strings.proPlanLifetime
    }
    val periodLabel = when (plan) {
        BillingPlan.Monthly -> strings.proPerMonth
        BillingPlan.Yearly -> strings.proPerYear
        BillingPlan.Lifetime -> strings.proOneTime
    }
    // Selected cards get a full-opacity fill and a 1.5 dp accent border, others a half-opacity
    // fill and a 1 dp subtle border. The current plan is dimmed to 0.55 and not clickable. Padding
    // comes after dsClickable, so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                DSColor.surfaceInput.copy(alpha = if (selected) 1f else 0.5f),
            )
            .border(
                if (selected) 1.5.dp else 1.dp,
                if (selected) DSColor.accentStart else DSColor.borderSubtle,
                shape,
            )
            .alpha(if (isCurrent) 0.55f else 1f)
            .dsClickable(ix.source, enabled = !isCurrent, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Acts as a radio mark: a filled checkmark when selected, else an empty 20 dp ring.
        if (selected) {
            DSIcon(ZoltIcons.checkmarkCircleFill, 16f, DSColor.accentStart)
        } else {
            Box(
                Modifier
                    .size(20.dp)
                    .border(1.5.dp, DSColor.textQuaternary, CircleShape),
            )
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DSText(planName, style = DSFont.bodyMedium)
                // Only Yearly shows the saving badge, built from ProPricing.yearlySavingPercent
                // after a minus sign.
                if (plan == BillingPlan.Yearly) {
                    DSText(
                        "−${ProPricing.yearlySavingPercent}%",
                        style = DSFont.caption2,
                        color = DSColor.accentForeground,
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(DSGradient.accent)
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            when {
                // First match wins: current plan, then Lifetime's one-time label, then the trial
                // line. Example: for a trial-eligible user with no current plan, Monthly and
                // Yearly show proTrialShort and Lifetime shows proOneTime.
                isCurrent -> DSText(
                    strings.proCurrentPlan, style = DSFont.footnote,
                    color = DSColor.textSecondary,
                )
                plan == BillingPlan.Lifetime -> DSText(
                    periodLabel, style = DSFont.footnote,
                    color = DSColor.textTertiary,
                )
                isTrial -> DSText(
                    strings.proTrialShort, style = DSFont.footnote,
                    color = DSColor.accentStart,
                )
                else -> Unit
            }
        }
        // For Yearly, the struck-through price is ProPricing's yearly-at-monthly-rate amount,
        // shown above the real yearly price.
        Column(horizontalAlignment = Alignment.End) {
            if (plan == BillingPlan.Yearly) {
                DSText(
                    ProPricing.yearlyAtMonthlyRate(language),
                    style = DSFont.footnote.copy(textDecoration = TextDecoration.LineThrough),
                    color = DSColor.textQuaternary,
                )
            }
            DSText(ProPricing.formatted(plan, language), style = DSFont.sectionTitle)
            // Lifetime shows no period here, since its one-time label already sits under the name.
            if (plan != BillingPlan.Lifetime) {
                DSText(
                    periodLabel, style = DSFont.footnote,
                    color = DSColor.textTertiary,
                )
            }
        }
    }
}

@Composable
fun SubscriptionDetails(
    sync: SyncCoordinator,
    http: HttpClient,
    onChangePlan: () -> Unit,
) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Built once with the http client and kept for the panel's lifetime.
    val billingClient = remember { BillingClient(http) }
    // Non-null while a portal request is in progress; this disables both the Change plan button
    // and the cancel link.
    val portalFlow = remember { mutableStateOf<BillingPortalFlow?>(null) }
    // Holds the last portal error text, shown under the actions until the next attempt clears it.
    val flashError = remember { mutableStateOf<String?>(null) }
    // Read on every recomposition, so the labels follow the latest record in sync.
    val subscription = sync.subscription
    val interaction = rememberDSInteraction()
    // Type and period labels, then the management actions.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Labeled(strings.subscriptionTypeLabel, subscriptionType(subscription, sync.isPro, strings))
        // The period row is left out whenever subscriptionPeriod returns null.
        subscriptionPeriod(subscription, sync.isPro, strings, sync.interfaceLanguage())?.let {
            Labeled(strings.subscriptionPeriodLabel, it)
        }
        // Only Pro subscriptions with source "stripe" on a monthly or yearly plan get the actions.
        if (canManage(subscription, sync.isPro)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Change plan only calls onChangePlan; it is disabled while a portal flow is
                // running.
                DSGradientButton(
                    title = strings.subscriptionChangePlan,
                    onClick = onChangePlan,
                    fullWidth = false,
                    enabled = portalFlow.value == null,
                )
                // "Cancel subscription" hides when already canceled; a trial
                // gets its own label.
                if (subscription?.status != "canceled") {
                    // A "trialing" status gets the cancel-trial label; any other status that is
                    // not "canceled" gets the plain cancel label.
                    DSText(
                        text = if (subscription?.status == "trialing") strings.subscriptionCancelTrial
                        else strings.subscriptionCancel,
                        style = DSFont.footnote,
                        color = DSColor.textTertiary,
                        modifier = Modifier.dsClickable(
                            interactionSource = interaction.source,
                            enabled = portalFlow.value == null,
                            onClick = {
                                scope.launch {
                                    // Clears the previous error so an old failure does not stay
                                    // visible while the new request runs.
                                    flashError.value = null
                                    // The Cancel flow stays in state and disables both actions
                                    // while the portal is requested; a failure sets the error.
                                    openSubscriptionPortal(sync, billingClient, strings, portalFlow, flashError)
                                }
                            },
                        ),
                    )
                }
            }
        }
        // The error sits below the actions and stays until another tap clears it.
        flashError.value?.let { DSText(it, style = DSFont.footnote, color = DSColor.errorText) }
    }
}

/** Which message a failed checkout shows. */
private fun checkoutMessage(failure: ProCheckoutFailure, strings: Strings): String = when (failure) {
    // Network and AlreadyPro get their own texts; MustSignIn and Server share the generic failure
    // text. A new ProCheckoutFailure case will not compile until it is mapped.
    ProCheckoutFailure.Network -> strings.proCheckoutNetwork
    ProCheckoutFailure.AlreadyPro -> strings.proAlreadyPro
    ProCheckoutFailure.MustSignIn,
    ProCheckoutFailure.Server,
    -> strings.proCheckoutFailed
}

@Composable
private fun Labeled(
    label: String,
    value: String,
) {
    // The label is shown small and tertiary above the value in bodyMedium.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        DSText(label, font = DSFont.footnote, color = DSColor.textTertiary)
        DSText(value, font = DSFont.bodyMedium)
    }
}

// ---- Subscription settings helpers ------------------------------------------

private fun subscriptionType(
    subscription: ProSubscription?,
    isPro: Boolean,
    strings: Strings,
): String {
    // A non-Pro account or a missing record reads as Classic, even if a record is present.
    if (!isPro || subscription == null) return strings.subscriptionTypeClassic
    // Example: plan "gift" gives subscriptionTypePro(proPlanGift). An unknown plan string returns
    // the bare Pro title without that wrapper.
    val name =
        when (subscription.plan) {
            "monthly" -> strings.proPlanMonthly
            "yearly" -> strings.proPlanYearly
            "lifetime" -> strings.proPlanLifetime
            "gift" -> strings.proPlanGift
            else -> return strings.proTitle
        }
    return strings.subscriptionTypePro(name)
}

private fun subscriptionPeriod(
    subscription: ProSubscription?,
    isPro: Boolean,
    strings: Strings,
    language: String,
): String? {
    // Returns null, and so no period row, for non-Pro accounts, a missing record or a record
    // without expiresAt.
    if (!isPro || subscription == null) return null
    val expiry = subscription.expiresAt ?: return null
    // The date uses the strings' languageCode, while the renewal price below uses the language
    // argument.
    val date = formatShortDate(expiry, strings.languageCode) ?: return null
    // Example: status "active" with plan "yearly" gives a renewal line with the date and the
    // yearly price. A "canceled" yearly plan gives access-until. A "gift" plan with an expiry also
    // falls back to access-until.
    return when (subscription.status) {
        "trialing" -> strings.subscriptionTrialUntil(date)
        "canceled" -> strings.subscriptionAccessUntil(date)
        else -> {
            val cadence =
                when (subscription.plan) {
                    "monthly" -> BillingPlan.Monthly
                    "yearly" -> BillingPlan.Yearly
                    else -> null
                }
            if (cadence != null) {
                strings.subscriptionRenewal(date, ProPricing.formatted(cadence, language))
            } else {
                strings.subscriptionAccessUntil(date)
            }
        }
    }
}

private fun canManage(
    subscription: ProSubscription?,
    isPro: Boolean,
): Boolean {
    // Status is not checked: a canceled yearly subscription with source "stripe" still returns
    // true, and the panel then hides only the cancel link.
    if (!isPro || subscription == null) return false
    if (subscription.source != "stripe") return false
    return subscription.plan == "monthly" || subscription.plan == "yearly"
}

// ---- Helpers -----------------------------------------------------------------

internal suspend fun openPortal(
    flow: BillingPortalFlow,
    coordinator: SyncCoordinator,
    billing: BillingClient,
    setAction: (BillingPortalFlow?) -> Unit,
    setError: (String?) -> Unit,
    strings: Strings,
) {
    // The error is cleared and the flow set before any network call, so the UI shows the request
    // as running at once.
    setError(null)
    setAction(flow)
    try {
        val token = coordinator.currentAccessToken()
        // With no access token, the finally block still resets the flow after the error is set.
        if (token == null) {
            setError(strings.subscriptionPortalFailed)
            return
        }
        val language = coordinator.interfaceLanguage()
        // createPortal failures that surface as BillingException are caught below; other
        // exceptions, cancellation included, pass through, and the finally block still runs.
        val url = billing.createPortal(flow, language, token)
        openExternalUrl(url)
        // Clearing the flow before polling re-enables the actions while this coroutine keeps
        // polling.
        setAction(null)
        // Poll the subscription while the user is in the billing portal (40 times, every 3 s).
        repeat(40) {
            // 40 waits of 3000 ms each give about 120 s of polling. Cancelling the calling scope
            // stops it at the next delay.
            delay(3_000)
            coordinator.reloadSubscription()
        }
    } catch (_: BillingException) {
        setError(strings.subscriptionPortalFailed)
    } finally {
        // Runs on success, failure and cancellation alike, so the actions never stay disabled.
        setAction(null)
    }
}
