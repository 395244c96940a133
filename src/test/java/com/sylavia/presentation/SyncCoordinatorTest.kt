/*
 * Tests SyncCoordinator end to end on a local Supabase server, with each Device standing for one
 * app install that has its own temporary files, stores, profiles and backends but shares the
 * server and one IO scope. A test signs a device up or in, changes local or cloud data, runs a
 * full sync or polls with until, and then compares what each device and the cloud hold. Pro is
 * granted only by inserting a subscription row on the server and reloading, and some tests wrap
 * the cloud backend to count calls or make lookups fail. setUp starts the server and publishes its
 * address and key as system properties; tearDown cancels the scope and stops it.
 */
package com.sylavia.presentation

import com.sylavia.core.cache.AccountStore
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.core.cache.ProfileStore
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.CachedProSubscription
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.ProSubscription
import com.sylavia.core.model.Profile
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.sync.AuthErrorKind
import com.sylavia.core.sync.BillingClient
import com.sylavia.core.sync.BillingPlan
import com.sylavia.core.sync.CloudSyncBackend
import com.sylavia.core.sync.LibraryTable
import com.sylavia.core.sync.QRLoginClient
import com.sylavia.core.sync.createSupabaseBackends
import com.sylavia.presentation.i18n.AuthMessage
import com.sylavia.stubs.BillingQrStub
import com.sylavia.stubs.SupabaseStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.IOException
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Clock
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlin.time.Duration.Companion.minutes

/** Account, sync, device, subscription, checkout and QR rules of SyncCoordinator on the stand-ins. */
class SyncCoordinatorTest {
    /**
     * A var so a test can swap in a server that requires email confirmation.
     */
    private var supabase = SupabaseStub()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val http = HttpClient(OkHttp)

    /** One app install: its own files and its own Supabase session store. */
    private inner class Device(cloudOf: (CloudSyncBackend) -> CloudSyncBackend = { it }) {
        val storage = JvmFileStorage(Files.createTempDirectory("sc").toFile())
        val cache = CacheManager(storage)
        val accounts = AccountStore(storage)
        val profileStore = ProfileStore(storage) { UUID.randomUUID().toString() }
        // Each device gets its own backends, with session persistence off.
        val backends = createSupabaseBackends(persistSession = false)
        val cloud = cloudOf(backends.cloud)
        // The overrides read sync only when called, after construction, so the hooks can be built
        // before sync is assigned.
        private val hooks = object : ProfileSyncHooks {
            override fun pushProfile(profile: Profile) = sync.pushProfile(profile)
            override fun deleteProfile(id: String) = sync.deleteProfile(id)
        }
        val profiles = ProfileCoordinator(profileStore, cache, hooks) { UUID.randomUUID().toString() }
        // A random uppercase id per device, which revokeDevice targets.
        val id = UUID.randomUUID().toString().uppercase()
        // Read through languageCode, so a test can change it before calling syncLanguage.
        var language = "en"
        val sync: SyncCoordinator = SyncCoordinator(
            backends.auth, cloud, accounts, profiles, cache, DeviceInfo(id, "phone", "android"), scope,
            languageCode = { language },
        )
        // Throws a NullPointerException while signed out.
        val userId get() = sync.session!!.userId
    }

    @Before
    fun setUp() = use(supabase)

    /**
     * Sets the URL and anon key of the server just started as system properties.
     */
    private fun use(stub: SupabaseStub) {
        supabase = stub.start()
        System.setProperty("zolt.supabase.url", supabase.url)
        System.setProperty("zolt.supabase.key", supabase.anonKey)
    }

    @After
    fun tearDown() {
        scope.cancel()
        http.close()
        supabase.stop()
    }

    /**
     * Polls every 50 ms and throws a TimeoutCancellationException after 15 s.
     */
    private suspend fun until(condition: suspend () -> Boolean) = withTimeout(15_000) { while (!condition()) delay(50) }

    /**
     * One minute into ten, stamped now.
     */
    private fun progress(id: String) =
        WatchProgress(id = id, title = id, streamURL = "http://127.0.0.1/$id", positionSeconds = 60.0, durationSeconds = 600.0, updatedAt = Clock.System.now())

    @Test
    fun signUpWaitingForConfirmationAndWrongPassword() = runBlocking {
        // Replaces the default server with one that requires email confirmation.
        supabase.stop()
        use(SupabaseStub(emailConfirmation = true))
        val phone = Device()
        assertTrue(phone.sync.signUp("new@example.test", "correct-horse-9"))
        assertEquals(AuthMessage.AccountCreatedConfirmEmail, phone.sync.authMessage)
        // signUp returns true but no session opens until the email is confirmed.
        assertNull(phone.sync.session)

        assertFalse(phone.sync.signIn("new@example.test", "wrong-password"))
        assertEquals(AuthMessage.Error(AuthErrorKind.InvalidCredentials), phone.sync.authMessage)
    }

    @Test
    fun libraryIsPushedOnlyForProAndEverythingMergesBothWaysOnSignIn() = runBlocking {
        val a = Device()
        val sourceA = IPTVSource("S-A", "Home", Account(AccountType.M3U, m3uURL = "http://127.0.0.1/a.m3u"))
        a.accounts.upsertSource(sourceA)
        assertTrue(a.sync.signUp("ann@example.test", "correct-horse-9"))
        a.profiles.createProfile("Ann", isKids = false)
        val p = a.profiles.profiles.single().id
        a.cache.upsertWatchProgress(progress("x"), p)
        a.cache.saveFavoriteIds(setOf("fav"), p)
        a.sync.pushFavorite("fav", true, p)
        a.sync.performFullSync()
        // Free account: the library stays local.
        assertTrue(a.cloud.fetchWatchProgress(a.userId, p).isEmpty())
        assertTrue(a.cloud.fetchIds(LibraryTable.Favorites, a.userId, p).isEmpty())

        // The row only takes effect after reloadSubscription; the next full sync then pushes the
        // library.
        supabase.insertRow("subscriptions", buildJsonObject { put("user_id", a.userId); put("plan", "lifetime") })
        a.sync.reloadSubscription()
        a.sync.performFullSync()
        assertTrue(a.sync.isPro)

        val b = Device()
        b.accounts.upsertSource(IPTVSource("S-B", "Other", Account(AccountType.M3U, m3uURL = "http://127.0.0.1/b.m3u")))
        // After sign-in B holds only A's source, not its own S-B, plus A's profile, progress and
        // favourite.
        assertTrue(b.sync.signIn("ann@example.test", "correct-horse-9"))
        assertEquals(listOf(sourceA), b.accounts.loadSources())
        assertEquals(listOf(p), b.profiles.profiles.map { it.id })
        assertEquals(listOf("x"), b.cache.loadWatchProgress(p).map { it.id })
        assertEquals(setOf("fav"), b.cache.loadFavoriteIds(p))

        // Changes that did not reach the cloud yet go up with the next full sync.
        val q = "BO"
        // Profile BO is written straight to B's store, so only the next full sync can carry it up.
        b.profileStore.saveProfiles(b.profileStore.loadProfiles() + Profile(q, "Bo", isChild = true, updatedAt = Clock.System.now()))
        b.profiles.refreshFromDisk()
        b.cache.upsertWatchProgress(progress("y"), p)
        b.sync.performFullSync()
        a.sync.performFullSync()
        assertEquals(setOf(p, q), a.profiles.profiles.map { it.id }.toSet())
        assertEquals(setOf("x", "y"), a.cache.loadWatchProgress(p).map { it.id }.toSet())
    }

    /**
     * Each session change (signing in again, by password or QR, or the account's language being
     * rewritten) runs the collector's full sync after "the account's profiles only": it adopts the
     * cloud's profiles and keeps their library, while a profile deleted on the phone leaves the cloud.
     */
    @Test
    fun sessionChangesKeepTheAccountsProfilesAndDeletionsStillReachTheCloud() = runBlocking {
        // Counts fetchSources calls, used here as the marker of each full sync.
        val fullSyncs = AtomicInteger()
        val a = Device { real ->
            object : CloudSyncBackend by real {
                override suspend fun fetchSources(userId: String) = real.fetchSources(userId).also { fullSyncs.incrementAndGet() }
            }
        }
        // Waits for the full syncs of the sign-in path and of the collector to be over.
        suspend fun settled(syncs: Int) = until { fullSyncs.get() >= syncs && !a.sync.isSyncing }
        a.sync.start()
        assertTrue(a.sync.signUp("marlow@example.test", "correct-horse-9"))
        val userId = a.userId
        // Sign-up brings two full syncs, one from the sign-in path and one from the collector.
        settled(2)
        supabase.insertRow("subscriptions", buildJsonObject { put("user_id", userId); put("plan", "lifetime") })
        a.sync.reloadSubscription()
        a.profiles.createProfile("Marlow", isKids = false)
        val p = a.profiles.profiles.single().id
        a.cache.saveFavoriteIds(setOf("fav"), p)
        a.sync.pushFavorite("fav", true, p)
        // Waits until the profile and the favourite reach the cloud, now that the account is Pro.
        until { a.cloud.fetchProfiles(userId).isNotEmpty() && a.cloud.fetchIds(LibraryTable.Favorites, userId, p).isNotEmpty() }

        suspend fun keptAfter(syncs: Int) {
            settled(syncs)
            assertEquals(listOf("Marlow"), a.profiles.profiles.map { it.name })
            assertEquals(listOf(p), a.cloud.fetchProfiles(userId).map { it.id })
            assertEquals(setOf("fav"), a.cache.loadFavoriteIds(p))
            assertEquals(setOf("fav"), a.cloud.fetchIds(LibraryTable.Favorites, userId, p))
        }
        a.sync.signOut()
        assertTrue(a.sync.signIn("marlow@example.test", "correct-horse-9"))
        // Each sign-in adds two full syncs: 4 after the password, 6 after QR; the language change
        // adds one, 7.
        keptAfter(4)
        a.sync.signOut()
        // The QR sign-in uses a magic-link token hash the server mints for this user.
        assertTrue(a.sync.signInWithQR(supabase.mintMagicLinkTokenHash(userId)))
        keptAfter(6)
        a.language = "fr"
        a.sync.syncLanguage()
        keptAfter(7)
        assertEquals("fr", a.sync.session?.language)

        // Deletion goes through the profile hooks to sync.deleteProfile, and the cloud list must
        // end up empty.
        a.profiles.deleteProfile(p)
        until { a.cloud.fetchProfiles(userId).isEmpty() }
    }

    @Test
    fun aRevokedDeviceIsSignedOut() = runBlocking {
        val a = Device()
        val b = Device()
        assertTrue(a.sync.signUp("dev@example.test", "correct-horse-9"))
        assertTrue(b.sync.signIn("dev@example.test", "correct-horse-9"))
        // A change made before B's realtime channel has joined goes unnoticed, so revoke until one lands.
        withTimeout(15_000) {
            while (b.sync.session != null) {
                a.sync.revokeDevice(b.id)
                delay(200)
            }
        }
        // B's device row is gone from the cloud.
        assertTrue(a.cloud.fetchDevices(a.userId).none { it.id == b.id })
    }

    @Test
    fun aCachedSubscriptionOfAnotherUserOrTooOldIsIgnored() = runBlocking {
        // The live lookup fails (offline), so only the cached plan can show.
        val offline: (CloudSyncBackend) -> CloudSyncBackend = { real ->
            object : CloudSyncBackend by real {
                override suspend fun fetchSubscription(userId: String): ProSubscription? = throw IOException("offline")
            }
        }
        val sub = ProSubscription(plan = "yearly", expiresAt = Clock.System.now() + 60.minutes)
        // The user is created through auth alone, so no coordinator runs for it.
        val userId = Device().backends.auth.signUp("sub@example.test", "correct-horse-9", "en")!!.userId
        // Each call builds a new offline device, signs it in, stores the given cached plan and
        // starts sync, then reads subscription once accountVersion rises above 0.
        suspend fun restored(cached: CachedProSubscription): ProSubscription? {
            val d = Device(offline)
            d.backends.auth.signIn("sub@example.test", "correct-horse-9")
            d.cache.saveProSubscription(cached)
            d.sync.start()
            until { d.sync.accountVersion > 0 }
            return d.sync.subscription
        }
        val now = Clock.System.now()
        // Fresh and for this user: the plan comes back; another user's id, or a cache as old as
        // SUBSCRIPTION_CACHE_VALIDITY, gives null.
        assertEquals(sub, restored(CachedProSubscription(userId, sub, now)))
        assertNull(restored(CachedProSubscription("someone-else", sub, now)))
        assertNull(restored(CachedProSubscription(userId, sub, now - SUBSCRIPTION_CACHE_VALIDITY)))
    }

    @Test
    fun checkoutStaysWaitingWhileUnpaidAndForeignQrLinksAreRefused() = runBlocking {
        // The billing server is started over the same Supabase server, and its URL is published as
        // a system property.
        val billing = BillingQrStub(supabase).start()
        System.setProperty("zolt.billing.url", billing.url)
        try {
            val a = Device()
            assertTrue(a.sync.signUp("buy@example.test", "correct-horse-9"))
            val checkout = ProCheckoutController(a.sync, BillingClient(http), scope)
            var opened: String? = null
            checkout.start(BillingPlan.Yearly) { opened = it }
            until { checkout.phase == ProCheckoutController.Phase.WaitingForPayment }
            // Four more seconds without payment must not move the phase or grant Pro.
            delay(4_000)
            assertEquals(ProCheckoutController.Phase.WaitingForPayment, checkout.phase)
            // The checkout link handed to the opener starts with https.
            assertTrue(opened!!.startsWith("https://"))
            assertFalse(a.sync.isPro)
            checkout.cancel()

            val qr = QRLoginController(a.sync, QRLoginClient(http), scope)
            // This example.com link is refused with NotZoltCode.
            qr.scan("https://example.com/AB23CD45")
            assertEquals(QRLoginController.Phase.Failed(QRLoginFailure.NotZoltCode), qr.phase)
        } finally {
            // The billing server stops even when an assertion fails.
            billing.stop()
        }
    }
}
