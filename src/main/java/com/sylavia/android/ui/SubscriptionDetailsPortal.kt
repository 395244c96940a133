/*
 * Opens the billing portal in its cancel flow by delegating to openPortal, writing the reported
 * portal action and error text into Compose state.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.MutableState

import com.sylavia.core.sync.BillingClient
import com.sylavia.core.sync.BillingPortalFlow
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.Strings

/**
 * Returns whatever openPortal returns, since the body is a single expression.
 */
internal suspend fun openSubscriptionPortal(
    sync: SyncCoordinator,
    billing: BillingClient,
    strings: Strings,
    portalAction: MutableState<BillingPortalFlow?>,
    portalError: MutableState<String?>,
) = openPortal(
    flow = BillingPortalFlow.Cancel,
    coordinator = sync,
    billing = billing,
    setAction = { portalAction.value = it },
    setError = { portalError.value = it },
    strings = strings,
)
