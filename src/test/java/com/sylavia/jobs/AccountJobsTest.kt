package com.sylavia.jobs

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.platform.app.InstrumentationRegistry
import com.sylavia.AppHarness
import com.sylavia.presentation.i18n.StringsEn
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job tests: the Zolt account, QR sign-in, devices and the Pro card. */
class AccountJobsTest : AppJobs() {
    private val password = "secret-42"

    /** The stand-in's links are opened as https on its own port. */
    private fun billingLink(path: String) = AppHarness.billingQr.url.replace("http://", "https://") + path

    @Test
    fun createAccountSignInSignOutAndDelete() {
        val email = "viewer@example.org"
        awaitText(StringsEn.allChannels)
        signInOnScreen(email, password, create = true)

        tap(StringsEn.moreTab)
        tap(email)
        // The page's last "Sign out" is its own button (a card title and other devices' buttons say it too).
        awaitText(StringsEn.signOut)
        compose.onAllNodesWithText(StringsEn.signOut).onLast().performScrollTo().performClick()
        awaitSettled()
        tap(StringsEn.moreTab)
        awaitText(StringsEn.signInWithZoltAccount)
        assertEquals(0, count(email))

        signInOnScreen(email, password, create = false)
        tap(StringsEn.moreTab)
        tap(email)
        // Deletion happens on the account website, opened through a hand-off link.
        awaitText(StringsEn.deleteMyAccount).performScrollTo().performClick()
        val links = mutableListOf<String>()
        compose.waitUntil(WAIT_MS) { links.addAll(openedLinks()); links.isNotEmpty() }
        assertTrue(links.single(), links.single().startsWith(billingLink("/account/delete?")))
    }

    /** A signed-in TV offers its account; the phone claims the code, the TV approves, the phone signs in. */
    @Test
    fun qrSignInFromViewIntent() {
        val email = "tv-owner@example.org"
        val token = signUpElsewhere(email, password).getValue("access_token").jsonPrimitive.content
        val link = AppHarness.billingQr.createSession("approver", "Living-room TV")
        awaitText(StringsEn.allChannels)
        compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(compose.activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
        awaitText(StringsEn.qrWaitingForApproval)
        val approve = call("POST", "${AppHarness.billingQr.url}/sessions/${link.substringAfterLast('/')}/approve", token = token)
        assertEquals(204, approve.first)
        awaitText(StringsEn.qrSignedInMessage)
        awaitGone(StringsEn.qrSignedInMessage)
        // The account has no profile yet: the phone asks for one, then shows the account.
        type(StringsEn.profileName, "Me")
        tap(StringsEn.createProfile)
        awaitSettled()
        tap(StringsEn.moreTab)
        awaitText(email)
    }

    /** A paid monthly plan (test code) can be cancelled through the portal; another device can be disconnected. */
    @Test
    fun accountPageSubscriptionCancelAndDevices() {
        val email = "two-screens@example.org"
        val owner = signUpElsewhere(email, password)
        val token = owner.getValue("access_token").jsonPrimitive.content
        val userId = owner.getValue("user").jsonObject.getValue("id").jsonPrimitive.content
        AppHarness.supabase.insertRow("subscriptions", buildJsonObject {
            put("user_id", userId)
            put("plan", "monthly")
            put("source", "stripe")
            put("status", "active")
        })
        val now = Instant.now().toString()
        AppHarness.supabase.insertRow("devices", buildJsonObject {
            put("user_id", userId)
            put("id", "TV-1")
            put("name", "Living-room TV")
            put("platform", "tvos")
            put("created_at", now)
            put("last_seen", now)
        })
        awaitText(StringsEn.allChannels)
        signInOnScreen(email, password, create = false)
        tap(StringsEn.moreTab)
        tap(email)
        tap(StringsEn.subscriptionCancel)
        val links = mutableListOf<String>()
        compose.waitUntil(WAIT_MS) { links.addAll(openedLinks()); links.isNotEmpty() }
        assertTrue(links.single(), links.single().startsWith(billingLink("/portal/cancel")))
        awaitText("Living-room TV").performScrollTo()
        awaitText(StringsEn.thisDevice)
        // The other device's Disconnect comes before the page's own sign-out button.
        compose.onAllNodesWithText(StringsEn.disconnect).onFirst().performClick()
        awaitGone("Living-room TV")
        val row = Json.parseToJsonElement(
            call("GET", "${AppHarness.supabase.url}/rest/v1/devices?id=eq.TV-1", token = token).second,
        ).jsonArray.single().jsonObject
        assertNotEquals(JsonNull, row["revoked_at"] ?: JsonNull)
        // The revocation reached the account's realtime feed, whose reload keeps the revoked device out.
        compose.waitForIdle()
        assertEquals(0, count("Living-room TV"))
    }

    /** Six favourites on a free account: the sixth opens the Pro card; checkout waits for a payment that never comes. */
    @Test
    fun proCardPlansCheckoutAndLibraryLimit() {
        listOf("EN - News 24", "FR - Sport Plus", "Kids Zone [MULTI]").forEach {
            awaitText(it).performTouchInput { longClick() }
        }
        tap(StringsEn.movies)
        listOf("Paper Moons (2021)", "Northern Lights Express (2018)").forEach {
            awaitText(it).performTouchInput { longClick() }
        }
        assertEquals(0, count(StringsEn.proReasonFavorites))
        awaitText("EN - The Silent Harbor (2019)").performTouchInput { longClick() }
        awaitText(StringsEn.proReasonFavorites)
        back()

        signInOnScreen("buyer@example.org", password, create = true)
        tap(StringsEn.moreTab)
        tap(StringsEn.proUpgrade)
        listOf(StringsEn.proPlanMonthly, StringsEn.proPlanYearly, StringsEn.proPlanLifetime).forEach { awaitText(it) }
        tap(StringsEn.proStartTrial)
        awaitText(StringsEn.proWaitingForPayment)
        val links = mutableListOf<String>()
        compose.waitUntil(WAIT_MS) { links.addAll(openedLinks()); links.isNotEmpty() }
        assertTrue(links.single(), links.single().startsWith(billingLink("/pay/")))
        // Past a few of the checkout's 3 s subscription polls it still waits: the stand-in never pays.
        val start = System.currentTimeMillis()
        compose.waitUntil(WAIT_MS) { System.currentTimeMillis() - start > 7_000 }
        awaitText(StringsEn.proWaitingForPayment)
    }
}
