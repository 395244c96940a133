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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sylavia.core.sync.BillingPlan
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSIconButton
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.ProCheckoutController
import com.sylavia.presentation.i18n.LocalStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun selectedPlan(state: MutableState<BillingPlan>): BillingPlan = state.value

private fun isCheckoutBusy(state: MutableState<Boolean>): Boolean = state.value

internal fun setCheckoutBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setCheckoutFailed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCheckoutFailed(state: MutableState<Boolean>): Boolean = state.value

private fun selectPlan(plan: BillingPlan, state: MutableState<BillingPlan>) {
    setSelectedPlan(state, plan)
}

// Either hands the selected plan to the external checkout, or runs the in-app purchase.
private fun onCheckoutClick(
    inAppCheckout: Boolean,
    controller: ProCheckoutController,
    scope: CoroutineScope,
    planState: MutableState<BillingPlan>,
    onPurchased: () -> Unit,
    busyState: MutableState<Boolean>,
    failedState: MutableState<Boolean>,
) {
    if (!inAppCheckout) {
        // On this path the busy and failed states are never changed, and the start callback
        // ignores its result.
        controller.start(selectedPlan(planState)) { }
    } else {
        // The plan is read when the coroutine runs, so a plan changed between the click and the
        // launch is the one purchased.
        scope.launch {
            setCheckoutBusy(busyState, true)
            // Clearing the failure flag at the start of each attempt keeps an earlier failure from
            // showing while a retry is in progress.
            setCheckoutFailed(failedState, false)
            val purchased = controller.purchase(selectedPlan(planState))
            // Busy is cleared before the outcome is handled, so it is already false when
            // onPurchased runs or the failure flag is set.
            setCheckoutBusy(busyState, false)
            if (purchased) onPurchased() else setCheckoutFailed(failedState, true)
        }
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
