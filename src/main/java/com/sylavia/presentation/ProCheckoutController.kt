package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.sync.BillingClient
import com.sylavia.core.sync.BillingException
import com.sylavia.core.sync.BillingPlan
import com.sylavia.core.sync.BillingPortalFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Checkout UI state and logic for Pro.
 *
 * The platform supplies only `open`, which shows the checkout URL to the user.
 *
 * @param sync Source of the session, access token, interface language and subscription reloads.
 * @param billing Transport that creates checkout and portal sessions.
 */
public class ProCheckoutController(
    private val sync: SyncCoordinator,
    private val billing: BillingClient,
    private val scope: CoroutineScope,
) {
    /** Checkout UI lifecycle. */
    public enum class Phase { Idle, Starting, WaitingForPayment, Paid }

    /** Checkout URL for reopening the payment page; `null` until one exists. */
    public var reopenUrl: String? = null
        private set
    public var phase: Phase by mutableStateOf(Phase.Idle)
        private set
    public var failure: ProCheckoutFailure? by mutableStateOf(null)
        private set

    private var poll: Job? = null

    /**
     * Starts checkout: create a session, then [open] the URL and poll for the payment.
     *
     * Requires an active [SyncCoordinator.session]; otherwise sets [ProCheckoutFailure.MustSignIn].
     * A no-op while a checkout is already in [Phase.Starting].
     */
    public fun start(plan: BillingPlan, open: (String) -> Unit) {
        // Only Starting blocks a new call. During WaitingForPayment a new call creates a fresh
        // session, and beginPolling replaces the running poll.
        if (phase == Phase.Starting) return
        scope.launch {
            // Clears the previous attempt's failure so a retry starts without a stale error.
            failure = null
            if (sync.session == null) {
                phase = Phase.Idle
                failure = ProCheckoutFailure.MustSignIn
                return@launch
            }
            phase = Phase.Starting
            try {
                // A session can exist without a usable token. That case is reported the same way
                // as having no session.
                val token = sync.currentAccessToken() ?: run {
                    phase = Phase.Idle
                    failure = ProCheckoutFailure.MustSignIn
                    return@launch
                }
                val url = billing.createCheckout(plan, sync.interfaceLanguage(), token)
                // Stored before open so the payment page can be reopened even if the user leaves
                // it.
                reopenUrl = url
                // Set before open so the UI already shows waiting when the page comes up.
                phase = Phase.WaitingForPayment
                open(url)
                beginPolling(plan)
            } catch (_: BillingException.AlreadyPro) {
                // The server says the account is Pro, so reload the subscription to update local
                // state.
                sync.reloadSubscription()
                phase = Phase.Idle
                failure = ProCheckoutFailure.AlreadyPro
            } catch (_: BillingException.Network) {
                phase = Phase.Idle
                failure = ProCheckoutFailure.Network
            } catch (_: BillingException.Unauthorized) {
                phase = Phase.Idle
                failure = ProCheckoutFailure.MustSignIn
            } catch (_: BillingException) {
                phase = Phase.Idle
                failure = ProCheckoutFailure.Server
            }
        }
    }

    /** Stops polling (e.g. when the checkout UI is dismissed). */
    public fun cancel() {
        poll?.cancel()
        poll = null
    }

    /**
     * Creates a customer portal session with the current access token and interface language.
     *
     * @param flow Entry point into the customer portal.
     * @param plan Optional plan passed on to the portal request.
     * @return Portal URL for the caller to open.
     * @throws BillingException.Unauthorized when there is no access token.
     */
    @Throws(
        BillingException.AlreadyPro::class,
        BillingException.Server::class,
        BillingException.Unauthorized::class,
    )
    public suspend fun openPortal(flow: BillingPortalFlow, plan: BillingPlan? = null): String {
        val token = sync.currentAccessToken() ?: throw BillingException.Unauthorized
        return billing.createPortal(flow, sync.interfaceLanguage(), token, plan)
    }

    private fun beginPolling(plan: BillingPlan) {
        // Keeps at most one poll running when checkout restarts.
        poll?.cancel()
        // Fixed deadline: a poll started at time T stops by T + 15 minutes.
        val end = Clock.System.now() + 15.minutes
        poll = scope.launch {
            pollPayment(end, this@ProCheckoutController, plan)
        }
    }

    /**
     * Re-reads the subscription every [PAYMENT_POLL_INTERVAL] until it is active on [plan], then
     * moves [controller] to [Phase.Paid]. Past [end] it stops and the phase stays as it is.
     */
    private suspend fun pollPayment(end: Instant, controller: ProCheckoutController, plan: BillingPlan) {
        while (Clock.System.now() < end) {
            delay(PAYMENT_POLL_INTERVAL)
            controller.sync.reloadSubscription()
            if (controller.sync.isPro && controller.sync.subscription?.plan == plan.name.lowercase()) {
                controller.phase = Phase.Paid
                return
            }
        }
    }

    private companion object {
        val PAYMENT_POLL_INTERVAL = 3.seconds
    }
}
