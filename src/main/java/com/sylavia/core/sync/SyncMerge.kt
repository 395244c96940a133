package com.sylavia.core.sync

import com.sylavia.core.model.Profile
import com.sylavia.core.model.WatchProgress

/**
 * Three-way merges of local and cloud data against the ids last synced (the baseline):
 *  - an id missing from the baseline was added on the side that has it;
 *  - a baseline id missing on one side was deleted there, so the other side drops it too;
 *  - an item on both sides keeps the copy with the newer `updatedAt` (the cloud's on a tie).
 */
object SyncMerge {

    /** What [idSetDelta] pushes: ids to add to the cloud and ids to delete from it. */
    data class IdSetDelta(val adds: Set<String>, val removes: Set<String>)

    /**
     * Result of [mergeWatchProgress]: the entries to upload, the ids to delete remotely and the
     * merged list that becomes the local state.
     */
    data class WatchProgressMerge(
        val toPush: List<WatchProgress>,
        val toDeleteRemotely: Set<String>,
        val merged: List<WatchProgress>,
    )

    /**
     * The profile list after merging: local profiles in their order, then profiles added in the
     * cloud. A profile deleted on either side is left out.
     */
    fun reconcileProfiles(
        localProfiles: List<Profile>,
        cloudProfiles: List<Profile>,
        lastSyncedProfileIds: Set<String>,
    ): List<Profile> {
        val cloudById = cloudProfiles.associateBy { it.id }
        val localIds = localProfiles.map { it.id }.toSet()
        val kept = localProfiles.mapNotNull { local ->
            val cloud = cloudById[local.id]
            when {
                cloud == null -> local.takeUnless { it.id in lastSyncedProfileIds }
                local.updatedAt > cloud.updatedAt -> local
                else -> cloud
            }
        }
        val added = cloudProfiles.filter { it.id !in localIds && it.id !in lastSyncedProfileIds }
        return kept + added
    }

    /** Local additions not yet in [remote] and local deletions still in [remote]. */
    fun idSetDelta(local: Set<String>, lastSynced: Set<String>, remote: Set<String>): IdSetDelta =
        IdSetDelta(
            adds = (local - lastSynced) - remote,
            removes = (lastSynced - local) intersect remote,
        )

    fun mergeWatchProgress(
        local: List<WatchProgress>,
        remote: List<WatchProgress>,
        lastSyncedIds: Set<String>,
    ): WatchProgressMerge {
        val localById = local.associateBy { it.id }
        val remoteById = remote.associateBy { it.id }
        val toPush = mutableListOf<WatchProgress>()
        val toDelete = mutableSetOf<String>()
        val merged = mutableListOf<WatchProgress>()
        for (id in localById.keys + remoteById.keys) {
            val mine = localById[id]
            val theirs = remoteById[id]
            when {
                mine != null && theirs != null ->
                    if (mine.updatedAt > theirs.updatedAt) {
                        toPush += mine
                        merged += mine
                    } else {
                        merged += theirs
                    }
                // Only here: new locally, or deleted remotely since the last sync.
                mine != null -> if (id !in lastSyncedIds) {
                    toPush += mine
                    merged += mine
                }
                // Only remote: new remotely, or deleted locally since the last sync.
                theirs != null -> if (id in lastSyncedIds) toDelete += id else merged += theirs
            }
        }
        return WatchProgressMerge(toPush, toDelete, merged.sortedByDescending { it.updatedAt })
    }
}
