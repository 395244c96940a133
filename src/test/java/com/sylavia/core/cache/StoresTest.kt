/*
 * Checks that CacheManager, AccountStore and ProfileStore keep what they save across a restart.
 * Each test writes through one instance, then reads through a fresh instance built on the same
 * temporary folder. A further test checks that PlaylistCache.computeContentHash follows the
 * channels and ignores savedAt.
 */
package com.sylavia.core.cache

import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.Profile
import com.sylavia.core.model.WatchProgress
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StoresTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * A fixed instant, so progress entries and playlists built at different moments still compare
     * equal.
     */
    private val now = Instant.parse("2025-05-01T10:00:00Z")

    private fun storage() = JvmFileStorage(folder.root)

    /**
     * Every entry has a duration of 1000 seconds, so a position such as 10 or 30 is partway
     * through.
     */
    private fun progress(id: String, position: Double) = WatchProgress(
        id = id, title = "T$id", streamURL = "http://s/$id", positionSeconds = position,
        durationSeconds = 1000.0, updatedAt = now,
    )

    @Test
    fun cacheManagerKeepsEachProfileAcrossRestart() {
        CacheManager(storage()).apply {
            saveAppLanguage("de")
            saveFavoriteIds(setOf("a", "b"), "P1")
            saveFavoriteIds(setOf("c"), "P2")
            upsertWatchProgress(progress("m1", 10.0), "P1")
            upsertWatchProgress(progress("m2", 20.0), "P1")
            // The progress is upserted by id: m1 at 30 replaces m1 at 10, so the reload below
            // gives m1 30 and m2 20.
            upsertWatchProgress(progress("m1", 30.0), "P1")
            saveBookmark("m1", 30.0, "P1")
            saveLiveVersionChoice("g1", "ch2", "P1")
            saveLastSyncedFavoriteIds(setOf("a"), "P1")
        }
        val reopened = CacheManager(storage())
        assertEquals("de", reopened.loadAppLanguage())
        assertEquals(setOf("a", "b"), reopened.loadFavoriteIds("P1"))
        assertEquals(setOf("c"), reopened.loadFavoriteIds("P2"))
        assertEquals(mapOf("m1" to 30.0, "m2" to 20.0),
            reopened.loadWatchProgress("P1").associate { it.id to it.positionSeconds })
        assertEquals(emptyList<WatchProgress>(), reopened.loadWatchProgress("P2"))
        assertEquals(30.0, reopened.resumePosition("m1", "P1"))
        // Progress is kept per profile, so m1 has no resume position under P2.
        assertNull(reopened.resumePosition("m1", "P2"))
        assertEquals(mapOf("g1" to "ch2"), reopened.loadLiveVersionChoices("P1"))

        // Resetting the baselines empties P1's last-synced favorites but keeps its favorites.
        // Clearing P2 removes P2's favorites. The test expects removing the bookmark alone to
        // leave m1 with no resume position.
        reopened.resetSyncBaselines(listOf("P1"))
        reopened.clearProfileLibraryData("P2")
        reopened.removeBookmark("m1", "P1")
        val third = CacheManager(storage())
        assertEquals(emptySet<String>(), third.loadLastSyncedFavoriteIds("P1"))
        assertEquals(emptySet<String>(), third.loadFavoriteIds("P2"))
        assertEquals(setOf("a", "b"), third.loadFavoriteIds("P1"))
        assertNull(third.resumePosition("m1", "P1"))
    }

    @Test
    fun accountStoreKeepsSourcesAndRestoresOfflineSnapshot() {
        val local = IPTVSource("S1", "Home", Account(type = AccountType.M3U, m3uURL = "http://x/list.m3u"))
        val second = IPTVSource("S2", "Box", Account(AccountType.Xtream, "h", 8080, "u", "p"))
        AccountStore(storage()).apply {
            upsertSource(local)
            upsertSource(second)
            setActiveSourceId("S2")
        }
        val store = AccountStore(storage())
        // Sources come back in the order they were inserted, and the active account is that of S2.
        assertEquals(listOf(local, second), store.loadSources())
        assertEquals(second.account, store.loadActiveAccount())

        store.saveOfflineSnapshot()
        val cloud = IPTVSource("C1", "Cloud", Account(type = AccountType.M3U, m3uURL = "http://c"))
        store.replaceSources(listOf(cloud))
        // After replaceSources, the active id is the cloud source's, because S2 is not in the new
        // list.
        assertEquals("C1", AccountStore(storage()).loadActiveSourceId())

        AccountStore(storage()).restoreOfflineSnapshot()
        val restored = AccountStore(storage())
        assertEquals(listOf(local, second), restored.loadSources())
        assertEquals("S2", restored.loadActiveSourceId())
        // Removing the active source leaves S1's account as the active one.
        restored.removeSource("S2")
        assertEquals(local.account, AccountStore(storage()).loadActiveAccount())
    }

    @Test
    fun profileStoreKeepsProfilesAndActiveId() {
        // The lambda throws if it is called, so none of these store operations may ask for a new
        // id.
        val store = ProfileStore(storage()) { error("unused") }
        val adult = Profile("ID0", "Ann", isChild = false, updatedAt = Clock.System.now())
        val child = Profile("ID1", "Kid", isChild = true, updatedAt = Clock.System.now())
        store.saveProfiles(listOf(adult, child))
        store.saveActiveProfileId(child.id)
        store.saveLastSyncedProfileIds(setOf(adult.id))
        store.saveOfflineSnapshot()
        store.saveProfiles(listOf(adult))

        val reopened = ProfileStore(storage()) { error("unused") }
        assertEquals(listOf(adult), reopened.loadProfiles())
        // The saved active id was the child's, and the child is no longer in the saved list, so
        // the active id reads as null. The last-synced ids stay as they were saved.
        assertNull(reopened.loadActiveProfileId())
        assertEquals(setOf("ID0"), reopened.loadLastSyncedProfileIds())
        // Restoring the snapshot brings back both profiles and ID1 as the active id.
        reopened.restoreOfflineSnapshot()
        assertEquals(listOf(adult, child), ProfileStore(storage()) { "" }.loadProfiles())
        assertEquals("ID1", ProfileStore(storage()) { "" }.loadActiveProfileId())
    }

    @Test
    fun contentHashFollowsContent() {
        val categories = listOf(Category("1", "News", ContentType.Live))
        val live = listOf(Channel("10", "CNN", "1", "http://s/10"))
        fun playlist(channels: List<Channel>) =
            PlaylistCache(categories, channels, emptyList(), emptyList(), savedAt = now)
        val hash = playlist(live).computeContentHash()
        // Copied channels with a different savedAt hash the same. A changed stream URL or an added
        // channel changes the hash.
        assertEquals(hash, playlist(live.map { it.copy() }).copy(savedAt = Instant.DISTANT_PAST).computeContentHash())
        assertNotEquals(hash, playlist(listOf(live[0].copy(streamURL = "http://s/11"))).computeContentHash())
        assertNotEquals(hash, playlist(live + Channel("12", "BBC", "1", "http://s/12")).computeContentHash())
    }
}
