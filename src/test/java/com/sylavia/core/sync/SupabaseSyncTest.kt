/*
 * Tests the auth and cloud backends returned by createSupabaseBackends, against a SupabaseStub
 * started fresh for each test. setUp writes the stub's URL and key into system properties, and
 * this must happen before install is called. Each install builds a separate client with an
 * in-memory session, acting as one device. Two installs can therefore play one user on two devices
 * or two different users. The tests cover sign-up and refusals, per-user storage in each table,
 * and realtime change delivery.
 */
package com.sylavia.core.sync

import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.Profile
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.model.WatchProgress
import com.sylavia.stubs.SupabaseStub
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

/** SupabaseAuthBackend and SupabaseCloudSyncBackend against the Supabase stand-in. */
class SupabaseSyncTest {
    private val stub = SupabaseStub()

    @Before
    fun setUp() {
        stub.start()
        System.setProperty("zolt.supabase.url", stub.url)
        System.setProperty("zolt.supabase.key", stub.anonKey)
    }

    @After
    fun tearDown() = stub.stop()

    /** A fresh app install: its own client and an in-memory session store. */
    private fun install() = createSupabaseBackends(persistSession = false)

    /**
     * Runs block and asserts that it throws an AuthException of the given kind. A normal return
     * fails the test, and any other exception type propagates.
     */
    private suspend fun AuthBackend.expectFailure(kind: AuthErrorKind, block: suspend AuthBackend.() -> Unit) {
        try {
            block()
            fail("expected $kind")
        } catch (e: AuthException) {
            assertEquals(kind, e.kind)
        }
    }

    @Test
    fun signUpSignInAndRefusals() = runBlocking {
        val phone = install().auth
        // signUp also signs this install in, so its current session equals the one returned and
        // keeps the chosen language.
        val created = phone.signUp("ann@example.test", "secret-1", "fr")!!
        assertEquals("fr", created.language)
        assertEquals(created, phone.currentSession())

        val tablet = install().auth
        // A second install signs in to the same account by password and gets the same user id.
        assertEquals(created.userId, tablet.signIn("ann@example.test", "secret-1").userId)
        tablet.signOut()
        tablet.expectFailure(AuthErrorKind.InvalidCredentials) { signIn("ann@example.test", "wrong-pw") }

        // Disabling clears the session on the device that disabled the account, and later password
        // sign-ins fail with AccountDisabled, leaving no session.
        phone.disableAccount()
        assertNull(phone.currentSession())
        tablet.expectFailure(AuthErrorKind.AccountDisabled) { signIn("ann@example.test", "secret-1") }
        assertNull(tablet.currentSession())
    }

    @Test
    fun cloudRoundTripIsPerUser() = runBlocking {
        val ann = install()
        val annId = ann.auth.signUp("ann@example.test", "secret-1", null)!!.userId
        val cloud = ann.cloud
        val source = IPTVSource("S1", "Home", Account(AccountType.Xtream, "tv.example.test", 8080, "u", "p"))
        val t = Instant.parse("2024-05-01T10:00:00Z")
        val profile = Profile("P1", "Kids", isChild = true, updatedAt = t)
        val progress = WatchProgress(
            id = "E7", title = "Pilot", streamURL = "http://tv.example.test/e7.mkv", seriesId = "SR1",
            season = 1, episodeNumber = 1, positionSeconds = 42.5, durationSeconds = 1500.0, updatedAt = t,
        )

        // Several writes are repeated on purpose, to show that upserts replace rows rather than
        // duplicate them.
        cloud.upsertSources(listOf(source), annId)
        cloud.upsertProfiles(listOf(profile), annId)
        cloud.upsertId(LibraryTable.Favorites, "M1", annId, "P1")
        cloud.addFavorite(userId = annId, contentId = "M2", profileId = "P1")
        // Writing M1 a second time leaves a single row, so the favorites set is still just M1 and
        // M2.
        cloud.upsertId(LibraryTable.Favorites, "M1", annId, "P1")
        cloud.addWatchLater(userId = annId, contentId = "M3", profileId = "P1")
        cloud.upsertWatchProgress(listOf(progress), annId, "P1")
        // The second write for the same item replaces the first, so only the 60-second position
        // remains.
        cloud.upsertWatchProgress(listOf(progress.copy(positionSeconds = 60.0)), annId, "P1")

        assertEquals(listOf(source), cloud.fetchSources(annId))
        assertEquals(listOf(profile), cloud.fetchProfiles(annId))
        // addFavorite writes to the same Favorites table that upsertId uses, so both ids appear
        // together.
        assertEquals(setOf("M1", "M2"), cloud.fetchIds(LibraryTable.Favorites, annId, "P1"))
        assertEquals(setOf("M3"), cloud.fetchIds(LibraryTable.WatchLater, annId, "P1"))
        assertEquals(listOf(progress.copy(positionSeconds = 60.0)), cloud.fetchWatchProgress(annId, "P1"))

        // Removing one favorite leaves the others in place.
        cloud.removeFavorite(userId = annId, contentId = "M2", profileId = "P1")
        assertEquals(setOf("M1"), cloud.fetchIds(LibraryTable.Favorites, annId, "P1"))

        // Another account sees none of it, even when it asks for Ann's rows.
        val bob = install()
        val bobId = bob.auth.signUp("bob@example.test", "secret-2", null)!!.userId
        assertTrue(bob.cloud.fetchSources(bobId).isEmpty())
        // Asking for another user's id returns an empty list rather than that user's rows.
        assertTrue(bob.cloud.fetchSources(annId).isEmpty())
        assertTrue(bob.cloud.fetchWatchProgress(annId, "P1").isEmpty())

        // Deleting a profile also removes its favorites and progress, while sources belong to the
        // user and stay.
        cloud.deleteProfileCascade("P1", annId)
        assertTrue(cloud.fetchProfiles(annId).isEmpty())
        assertTrue(cloud.fetchIds(LibraryTable.Favorites, annId, "P1").isEmpty())
        assertTrue(cloud.fetchWatchProgress(annId, "P1").isEmpty())
        assertEquals(listOf(source), cloud.fetchSources(annId))
    }

    @Test
    fun realtimeChangeReachesChanges() = runBlocking {
        val ann = install()
        val annId = ann.auth.signUp("ann@example.test", "secret-1", null)!!.userId
        val now = Instant.parse("2024-05-01T10:00:00Z")
        val device = SyncedDevice("D1", "Pixel", "android", now, now)
        // The collector starts first and waits up to 15 seconds for the first Devices change.
        val changed = async { withTimeout(15_000) { ann.cloud.changes(RealtimeTable.Devices, annId).first() } }
        // Rows written before the channel has joined go unnoticed, so write until one arrives.
        while (!changed.isCompleted) {
            ann.cloud.upsertDevice(device, annId)
            delay(200)
        }
        // If no change arrived in time, await rethrows the timeout and the test fails.
        changed.await()

        ann.cloud.revokeDevice("D1", annId)
        // Revoking sets a flag on the device row rather than deleting it.
        assertTrue(ann.cloud.fetchDevice("D1", annId)!!.isRevoked)
        ann.cloud.clearDeviceRevocation("D1", annId)
        // Clearing the revocation restores the row as written, so the list equals the original
        // device.
        assertEquals(listOf(device), ann.cloud.fetchDevices(annId))
    }
}
