package com.sylavia.presentation

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.sync.CloudSyncBackend
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows one part of the SyncCoordinator class. This part holds the sync
// entry points for favorites, watch-later and watch progress, plus the helpers that
// run a sync block for the signed-in user and for each profile, and the
// fetch-device helper. The members it uses from other parts are:
//   val session: AuthSession?
//   val isPro: Boolean
//   private var syncing: Boolean
//   var syncVersion: Int (private set)
//   private suspend fun syncLibrary(userId: String, profileId: String)
/**
 * Coordinates cloud synchronisation of library and profile data.
 */
class SyncCoordinator(
    private val cloud: CloudSyncBackend,
    private val profiles: ProfileCoordinator,
    private val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    private val log: (String) -> Unit = {},
) : LibrarySyncHooks, ProfileSyncHooks {

    // Syncs every profile's library in turn; `syncVersion` is bumped once the
    // whole pass has ended, whether it succeeded or failed.
    private suspend fun syncAllLibraries(userId: String) {
        syncing = true
        try {
            for (profile in profiles.profiles) {
                syncLibrary(userId, profile.id)
            }
        } finally {
            syncing = false
            syncVersion++
        }
    }

    override fun pushFavorite(contentId: String, isFavorite: Boolean, profileId: String) {
        launchForProUser { userId ->
            if (isFavorite) cloud.addFavorite(userId = userId, contentId = contentId, profileId = profileId)
            else cloud.removeFavorite(userId = userId, contentId = contentId, profileId = profileId)
        }
    }

    override fun pushWatchLater(contentId: String, isWatchLater: Boolean, profileId: String) {
        launchForProUser { userId ->
            if (isWatchLater) cloud.addWatchLater(userId = userId, contentId = contentId, profileId = profileId)
            else cloud.removeWatchLater(userId = userId, contentId = contentId, profileId = profileId)
        }
    }

    override fun pushWatchProgress(progress: WatchProgress, profileId: String) {
        launchForProUser { userId ->
            cloud.upsertWatchProgress(listOf(progress), userId = userId, profileId = profileId)
            // This runs only after the upsert returns, so a failed push never records the id as
            // synced.
            cacheManager.saveLastSyncedWatchProgressIds(
                cacheManager.loadLastSyncedWatchProgressIds(profileId) + progress.id,
                profileId = profileId,
            )
        }
    }

    override fun deleteWatchProgress(id: String, profileId: String) {
        launchForProUser { userId ->
            cloud.deleteWatchProgress(id, userId = userId, profileId = profileId)
            // The id leaves the synced set only once the cloud delete has succeeded. A failure
            // leaves the cache as it was.
            cacheManager.saveLastSyncedWatchProgressIds(
                cacheManager.loadLastSyncedWatchProgressIds(profileId) - id,
                profileId = profileId,
            )
        }
    }

    private fun launchForUser(block: suspend (userId: String) -> Unit) {
        // With no session, the block is dropped without being launched. The user id is read now,
        // not when the coroutine runs.
        val userId = session?.userId ?: return
        scope.launch { bestEffort { block(userId) } }
    }

    private fun launchForProUser(block: suspend (userId: String) -> Unit) {
        // Calls from non-Pro users are ignored entirely and are not queued for later.
        if (isPro) launchForUser(block)
    }

    // Failures are logged and swallowed, so one failed push never fails the caller's scope.
    private suspend fun bestEffort(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            // This catch must stay ahead of the `Exception` catch, because `CancellationException`
            // is itself an `Exception`. Rethrowing lets scope cancellation end the coroutine
            // instead of being logged as a sync failure.
            throw e
        } catch (e: Exception) {
            log("échec sync : ${e::class.simpleName}: ${e.message}")
        }
    }

    /**
     * Best-effort fetch of a synced device: a failed cloud read degrades to
     * `null`. Cancellation still propagates.
     */
    private suspend fun CloudSyncBackend.runCatchingFetchDevice(id: String, userId: String): SyncedDevice? =
        try {
            fetchDevice(id, userId)
        } catch (e: CancellationException) {
            // Rethrown before the general catch so that cancellation is not turned into a `null`
            // device.
            throw e
        } catch (e: Exception) {
            null
        }
}
