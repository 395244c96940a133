/*
 * Checks small model rules: when a ProSubscription counts as active, who may start a trial, the
 * library size limit and when WatchProgress reports an item as in progress.
 */
package com.sylavia.core.model

import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.time.Duration.Companion.seconds

class ModelRulesTest {
    private val expiry = Instant.parse("2030-01-01T00:00:00Z")

    @Test
    fun subscriptionIsActiveUntilExpiryEvenWhenCanceled() {
        // The status is ignored: every status is active strictly before expiry and stops at the
        // exact expiry instant.
        for (status in listOf("active", "canceled", "trialing")) {
            val sub = ProSubscription(plan = "monthly", status = status, expiresAt = expiry)
            assertTrue(status, sub.isActive(expiry - 1.seconds))
            assertFalse(status, sub.isActive(expiry))
            assertFalse(status, sub.isActive(expiry + 1.seconds))
        }
        // A null expiry has no end, so the plan stays active at any later time.
        assertTrue(ProSubscription(plan = "lifetime", expiresAt = null).isActive(expiry + 1.seconds))
    }

    @Test
    fun trialOnlyForNeverSubscribed() {
        assertTrue(isTrialEligible(null))
        // Any earlier subscription, even a canceled one, rules out a trial.
        assertFalse(isTrialEligible(ProSubscription(plan = "monthly", status = "canceled", expiresAt = expiry)))
    }

    @Test
    fun libraryLimit() {
        assertEquals(5, ProLimits.library(isPro = false))
        assertEquals(100, ProLimits.library(isPro = true))
    }

    @Test
    fun inProgressBetweenStartAndFinish() {
        fun progress(position: Double, duration: Double) = WatchProgress(
            id = "1", title = "t", streamURL = "u", positionSeconds = position,
            durationSeconds = duration, updatedAt = expiry,
        )
        assertFalse(progress(0.0, 1000.0).isInProgress)
        assertTrue(progress(300.0, 1000.0).isInProgress)
        // At 960 of 1000 seconds the item counts as finished; at position zero it counts as not
        // started.
        assertFalse(progress(960.0, 1000.0).isInProgress)
        // A zero duration gives no fraction, yet a nonzero position still counts as in progress.
        assertTrue(progress(300.0, 0.0).isInProgress)
    }
}
