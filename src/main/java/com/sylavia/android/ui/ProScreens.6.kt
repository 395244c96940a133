package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.sylavia.core.model.ProSubscription
import com.sylavia.core.sync.BillingClient
import com.sylavia.core.sync.BillingException
import com.sylavia.core.sync.BillingPlan
import com.sylavia.core.sync.BillingPortalFlow
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.ProPricing
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.Strings
import kotlinx.coroutines.delay

@Composable
private fun Labeled(
    label: String,
    value: String,
) {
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
    if (!isPro || subscription == null) return strings.subscriptionTypeClassic
    // The return in the else branch exits the function, so an unknown plan shows the bare title
    // without the Pro wrapper.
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
    if (!isPro || subscription == null) return null
    // No expiry, or a date that cannot be formatted, means no period line at all.
    val expiry = subscription.expiresAt ?: return null
    val date = formatShortDate(expiry, strings.languageCode) ?: return null
    // Status wins over plan: a trialing or canceled subscription never shows renewal pricing.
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
    if (!isPro || subscription == null) return false
    // Only Stripe-billed monthly or yearly plans can be managed; other sources and plans return
    // false.
    if (subscription.source != "stripe") return false
    return subscription.plan == "monthly" || subscription.plan == "yearly"
}

// ---- Helpers -----------------------------------------------------------------

private suspend fun openPortal(
    flow: BillingPortalFlow,
    coordinator: SyncCoordinator,
    billing: BillingClient,
    setAction: (BillingPortalFlow?) -> Unit,
    setError: (String?) -> Unit,
    strings: Strings,
) {
    setError(null)
    // Set before the try so the finally clears it on every exit, including the early return for a
    // missing token and any exception.
    setAction(flow)
    try {
        val token = coordinator.currentAccessToken()
        if (token == null) {
            setError(strings.subscriptionPortalFailed)
            return
        }
        val language = coordinator.interfaceLanguage()
        val url = billing.createPortal(flow, language, token)
        openExternalUrl(url)
        // Cleared before polling so the busy state ends when the portal opens, not after the
        // roughly 120 s of polling.
        setAction(null)
        // Poll the subscription while the user is in the billing portal (40 times, every 3 s).
        repeat(40) {
            delay(3_000)
            coordinator.reloadSubscription()
        }
    } catch (_: BillingException) {
        setError(strings.subscriptionPortalFailed)
    } finally {
        setAction(null)
    }
}
