/*
 * Runs one portal update attempt for the selected plan, setting busy and failure flags in Compose
 * state so the UI can show progress and errors.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.MutableState

import com.sylavia.core.sync.BillingException
import com.sylavia.core.sync.BillingPlan
import com.sylavia.core.sync.BillingPortalFlow
import com.sylavia.presentation.ProCheckoutController

// Opens the billing portal to update to the selected plan; marks a failure on billing errors.
internal suspend fun openPortalCheckout(
    checkout: ProCheckoutController,
    onClose: () -> Unit,
    portalBusy: MutableState<Boolean>,
    portalFailed: MutableState<Boolean>,
    selected: MutableState<BillingPlan>,
) {
    portalBusy.value = true
    // Clears any earlier failure so a retry starts with no error shown.
    portalFailed.value = false
    try {
        val plan = selected.value
        val result = checkout.openPortal(BillingPortalFlow.Update, plan)
        openExternalUrlAction(result)
        // onClose runs only when both the portal call and the URL opening succeed.
        onClose()
    } catch (_: BillingException) {
        portalFailed.value = true
    } finally {
        // Busy is cleared on every exit, including cancellation.
        portalBusy.value = false
    }
}
