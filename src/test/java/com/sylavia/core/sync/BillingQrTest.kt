/*
 * Tests BillingClient and QRLoginClient against SupabaseStub and BillingQrStub, which are created
 * fresh for each test. setUp points the Supabase, billing and QR settings at the stubs through
 * system properties before it creates the backends, so that order matters. Each test signs up an
 * account to get an access token, then either calls billing or walks through QR approval.
 */
package com.sylavia.core.sync

import com.sylavia.stubs.BillingQrStub
import com.sylavia.stubs.SupabaseStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

/** Billing links stay unpaid and QR sign-in hands over an account, against the stand-ins. */
class BillingQrTest {
    /**
     * Both stubs start when the test instance is built, and the billing stub is handed the
     * Supabase stub it works with.
     */
    private val supabase = SupabaseStub().start()
    private val stub = BillingQrStub(supabase).start()
    private val http = HttpClient(OkHttp)
    private lateinit var backends: SupabaseBackends

    @Before
    fun setUp() {
        System.setProperty("zolt.supabase.url", supabase.url)
        System.setProperty("zolt.supabase.key", supabase.anonKey)
        System.setProperty("zolt.billing.url", stub.url)
        System.setProperty("zolt.qr.url", stub.url)
        // Created only after the properties are set; persistSession = false keeps the session in
        // memory.
        backends = createSupabaseBackends(persistSession = false)
    }

    @After
    fun tearDown() {
        // Closes the client, then stops the stubs in the reverse of their start order.
        http.close()
        stub.stop()
        supabase.stop()
    }

    private suspend fun signUp(email: String): Pair<AuthSession, String> {
        val session = backends.auth.signUp(email, "correct-horse-9", "en")!!
        // Returns the new session together with its access token, which billing and QR approval
        // need.
        return session to backends.auth.accessToken(false)!!
    }

    @Test
    fun checkoutAnswersALinkButTheSubscriptionStaysUnpaid() = runBlocking {
        val (session, token) = signUp("buyer@example.test")
        // Checkout only returns a link and marks nothing as paid, so fetchSubscription stays null.
        val url = BillingClient(http).createCheckout(BillingPlan.Yearly, "en", token)
        assertTrue(url, url.startsWith("https://"))
        assertNull(backends.cloud.fetchSubscription(session.userId))
    }

    @Test
    fun billingWithoutAValidTokenIsUnauthorized() = runBlocking {
        try {
            // A malformed token must raise BillingException.Unauthorized; a normal return fails
            // the test.
            BillingClient(http).createPortal(BillingPortalFlow.Cancel, "en", "not-a-token")
            fail("expected Unauthorized")
        } catch (_: BillingException.Unauthorized) {
        }
    }

    @Test
    fun approvedCodeSignsThePhoneIntoTheApproversAccount() = runBlocking {
        val (tvAccount, tvToken) = signUp("tv@example.test")
        val client = QRLoginClient(http)
        // The signed-in TV shows a code; the phone scans it, claims it and waits.
        val code = client.codeFromLink(stub.createSession("approver", "Living room TV"))!!
        assertEquals(QRLoginSession(QRLoginRole.Approver, "Living room TV"), client.read(code))
        val secret = client.claim(code, "Test phone", "android")
        // Polling starts before approval and runs concurrently; it completes with a token hash
        // once confirm is called.
        val tokenHash = async { client.awaitApproval(code, secret, pollMillis = 20) }
        // The TV's own access token approves the code, which ties the phone to the TV's account.
        client.confirm(code, allow = true, accessToken = tvToken)

        // Signing out first shows that the token hash alone is enough to sign in to the approver's
        // account.
        backends.auth.signOut()
        assertEquals(tvAccount.userId, backends.auth.signIn(tokenHash.await()).userId)
    }

    @Test
    fun onlyThisAppsLinksCarryACode() {
        val client = QRLoginClient(http)
        // Only links on the app's own QR host give a code; the same path on another host gives
        // null.
        assertEquals("AB23CD45", client.codeFromLink("https://qr.example-app.example/AB23CD45"))
        assertNull(client.codeFromLink("https://example.com/AB23CD45"))
    }
}
