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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.sylavia.core.sync.BillingPlan
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.ProPricing
import com.sylavia.presentation.i18n.Strings

// One plan's selectable card: it shows the plan name, price and status line,
// and reacts to taps unless the plan is the current one.
@Composable
private fun PlanCard(
    plan: BillingPlan, selected: Boolean, isCurrent: Boolean,
    isTrial: Boolean, price: String, strings: Strings, onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(DSRadius.input)
    val ix = rememberDSInteraction()
    // Both when blocks are exhaustive over BillingPlan, so adding a plan forces a name and a
    // period label here.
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
    // Fading with alpha and disabling the click both depend on isCurrent, so the current plan
    // looks dimmed and can't be picked again. An unselected card also halves its background alpha.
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
        if (selected) {
            DSIcon(ZoltIcons.checkmarkCircleFill, 16f, DSColor.accentStart)
        } else {
            Box(
                Modifier
                    .size(20.dp)
                    .border(1.5.dp, DSColor.textQuaternary, CircleShape),
            )
        }
        // The weight makes the name column take the leftover width, which pushes the price column
        // to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DSText(planName, style = DSFont.bodyMedium)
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
                // Order matters here: the current-plan line outranks everything else, and Lifetime
                // shows its one-time label here before any trial text, so a Lifetime card never
                // shows the trial line.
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
        Column(horizontalAlignment = Alignment.End) {
            // For Yearly, a struck-through figure from ProPricing.yearlyAtMonthlyRate sits above
            // the real price, next to the saving badge beside the name.
            if (plan == BillingPlan.Yearly) {
                DSText(
                    ProPricing.yearlyAtMonthlyRate(price),
                    style = DSFont.footnote.copy(textDecoration = TextDecoration.LineThrough),
                    color = DSColor.textQuaternary,
                )
            }
            DSText(ProPricing.formatted(plan, price), style = DSFont.sectionTitle)
            // Lifetime's period label is already in the status line on the left, so it is left out
            // under the price to avoid showing it twice.
            if (plan != BillingPlan.Lifetime) {
                DSText(
                    periodLabel, style = DSFont.footnote,
                    color = DSColor.textTertiary,
                )
            }
        }
    }
}
