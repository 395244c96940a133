/*
 * Checks SyncMerge's three-way merges. Each merge compares local data, remote data and the ids
 * present at the last sync, to tell adds from deletes on each side. The at helper turns minutes
 * into instants so that "newer" reads as a larger minute.
 */
package com.sylavia.core.sync

import com.sylavia.core.model.Profile
import com.sylavia.core.model.WatchProgress
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class SyncMergeTest {
    private fun at(minute: Int) = Instant.fromEpochSeconds(1_700_000_000L + minute * 60L)
    private fun profile(id: String, minute: Int) = Profile(id, "name $id", updatedAt = at(minute))
    private fun progress(id: String, minute: Int) =
        WatchProgress(id = id, title = id, streamURL = "u", positionSeconds = 1.0, durationSeconds = 9.0, updatedAt = at(minute))

    @Test
    fun idSetDeltaPushesOnlyLocalAddsAndDeletes() {
        // "new" added locally, "gone" deleted locally, "theirs" added and "dropped" deleted remotely.
        val delta = SyncMerge.idSetDelta(
            local = setOf("kept", "new", "dropped"),
            lastSynced = setOf("kept", "gone", "dropped"),
            remote = setOf("kept", "gone", "theirs"),
        )
        // Only local adds are pushed: local minus baseline gives "new". "dropped" is still local
        // but gone remotely, so it is not re-added.
        assertEquals(setOf("new"), delta.adds)
        // "gone" is in the baseline but no longer local, so it is removed. "theirs" is a remote
        // add and is left alone.
        assertEquals(setOf("gone"), delta.removes)
    }

    @Test
    fun watchProgressMergeFollowsBaselineAndNewerUpdate() {
        val local = listOf(progress("both-local-newer", 5), progress("both-remote-newer", 1), progress("new-local", 1), progress("deleted-remotely", 1))
        val remote = listOf(progress("both-local-newer", 2), progress("both-remote-newer", 6), progress("new-remote", 3), progress("deleted-locally", 1))
        val result = SyncMerge.mergeWatchProgress(
            local, remote, setOf("both-local-newer", "both-remote-newer", "deleted-remotely", "deleted-locally"),
        )
        // Pushed rows are the local one that is newer (5 against 2) and the local-only one. The
        // remote-newer row (6 against 1) is taken from remote instead.
        assertEquals(setOf("both-local-newer", "new-local"), result.toPush.map { it.id }.toSet())
        // "deleted-locally" was in the baseline and still exists remotely, so it is deleted there.
        // "deleted-remotely" is dropped locally, not pushed.
        assertEquals(setOf("deleted-locally"), result.toDeleteRemotely.toSet())
        // merged keeps the newer copy of each shared row plus new rows from either side, and drops
        // rows deleted on either side.
        assertEquals(
            setOf(local[0], remote[1], local[2], remote[2]),
            result.merged.toSet(),
        )
    }

    @Test
    fun reconcileProfilesKeepsAddsDropsDeletesAndTakesNewer() {
        val local = listOf(profile("A", 5), profile("B", 1), profile("local-new", 1), profile("remote-deleted", 1))
        val cloud = listOf(profile("A", 2), profile("B", 4), profile("cloud-new", 1), profile("local-deleted", 1))
        val result = SyncMerge.reconcileProfiles(
            localProfiles = local,
            cloudProfiles = cloud,
            lastSyncedProfileIds = setOf("A", "B", "remote-deleted", "local-deleted"),
        )
        // Local rows keep their order and cloud-only rows follow: A from local (5 against 2), B
        // from cloud (4 against 1), then local-new and cloud-new. Both deleted profiles are gone.
        assertEquals(listOf(local[0], cloud[1], local[2], cloud[2]), result)
    }
}
