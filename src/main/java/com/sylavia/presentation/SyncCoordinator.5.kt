package com.sylavia.presentation

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.sync.CloudSyncBackend
import com.sylavia.core.sync.LibraryTable
import com.sylavia.core.sync.SyncMerge
import com.sylavia.presentation.i18n.DevicesError
import java.util.concurrent.CancellationException

class SyncCoordinator(
    private val cloud: CloudSyncBackend,
    private val cacheManager: CacheManager,
) : LibrarySyncHooks, ProfileSyncHooks {
    private suspend fun syncLibrary(userId: String, profileId: String) {
        // Favorites, watch-later and watch progress are each synced in their own bestEffort block.
        bestEffort {
            val merged =
                syncIdSet(
                    LibraryTable.Favorites,
                    userId,
                    profileId,
                    cacheManager.loadFavoriteIds(profileId),
                    cacheManager.loadLastSyncedFavoriteIds(profileId),
                )
            cacheManager.saveFavoriteIds(merged, profileId)
            // The merged set becomes the baseline passed as lastSynced on the next run, so both
            // saves must store the same set.
            cacheManager.saveLastSyncedFavoriteIds(merged, profileId)
        }
        bestEffort {
            val merged =
                syncIdSet(
                    LibraryTable.WatchLater,
                    userId,
                    profileId,
                    cacheManager.loadWatchLaterIds(profileId),
                    cacheManager.loadLastSyncedWatchLaterIds(profileId),
                )
            cacheManager.saveWatchLaterIds(merged, profileId)
            cacheManager.saveLastSyncedWatchLaterIds(merged, profileId)
        }
        bestEffort {
            val localProgress = cacheManager.loadWatchProgress(profileId)
            val remoteProgress = cloud.fetchWatchProgress(userId, profileId)
            val result =
                SyncMerge.mergeWatchProgress(
                    localProgress,
                    remoteProgress,
                    cacheManager.loadLastSyncedWatchProgressIds(profileId),
                )
            cloud.upsertWatchProgress(result.toPush, userId, profileId)
            for (id in result.toDeleteRemotely) {
                cloud.deleteWatchProgress(id, userId, profileId)
            }
            // Local progress and its baseline are written only after every remote call succeeds; a
            // throw before this leaves the cache as it was.
            cacheManager.replaceWatchProgress(result.merged, profileId)
            cacheManager.saveLastSyncedWatchProgressIds(result.merged.map { it.id }.toSet(), profileId)
        }
    }

    private suspend fun syncIdSet(
        table: LibraryTable,
        userId: String,
        profileId: String,
        local: Set<String>,
        lastSynced: Set<String>,
    ): Set<String> {
        val remote = cloud.fetchIds(table, userId, profileId)
        val delta = SyncMerge.idSetDelta(local, lastSynced, remote)
        for (id in delta.adds) cloud.upsertId(table, id, userId, profileId)
        for (id in delta.removes) cloud.deleteId(table, id, userId, profileId)
        // Re-fetches after pushing so the returned set is what the server now holds, including
        // entries other devices added, rather than a locally computed guess.
        return cloud.fetchIds(table, userId, profileId)
    }

    suspend fun refreshDevices() {
        val userId = getSession()?.userId
        // Without a session the list is cleared, and neither the loading flag nor the error is
        // touched.
        if (userId == null) {
            setDevices(emptyList())
            return
        }
        setLoadingDevices(true)
        setDevicesError(null)
        try {
            setDevices(cloud.fetchDevices(userId))
        } catch (e: CancellationException) {
            // Cancellation propagates instead of being reported as a load error.
            throw e
        } catch (expected: Exception) {
            setDevicesError(DevicesError.LoadFailed)
        } finally {
            // Runs on success, failure and cancellation, so the loading flag never stays set.
            setLoadingDevices(false)
        }
    }
}
