package com.sylavia.core.sync

import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.Profile
import com.sylavia.core.model.ProSubscription
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.model.WatchProgress
import kotlinx.coroutines.flow.Flow

/**
 * Per-user cloud storage of the account's sources, profiles, library, devices and subscription.
 *
 * A thin CRUD layer: every call acts on the rows of [userId] only and throws on failure.
 */
interface CloudSyncBackend {
    /** The account's Pro subscription, or null when it never had one. */
    suspend fun fetchSubscription(userId: String): ProSubscription?

    suspend fun fetchSources(userId: String): List<IPTVSource>

    /** Inserts or replaces each source by id. */
    suspend fun upsertSources(sources: List<IPTVSource>, userId: String)

    suspend fun deleteSource(id: String, userId: String)

    suspend fun fetchProfiles(userId: String): List<Profile>

    /** Inserts or replaces each profile by id. */
    suspend fun upsertProfiles(profiles: List<Profile>, userId: String)

    /** Deletes the profile together with its favourites, watch-later ids and watch progress. */
    suspend fun deleteProfileCascade(id: String, userId: String)

    /** The content ids of [table] for one profile. */
    suspend fun fetchIds(table: LibraryTable, userId: String, profileId: String): Set<String>

    /** Adds [id] to [table]; an id already there is kept as is. */
    suspend fun upsertId(table: LibraryTable, id: String, userId: String, profileId: String)

    suspend fun deleteId(table: LibraryTable, id: String, userId: String, profileId: String)

    suspend fun addFavorite(userId: String, contentId: String, profileId: String) =
        upsertId(LibraryTable.Favorites, contentId, userId, profileId)

    suspend fun removeFavorite(userId: String, contentId: String, profileId: String) =
        deleteId(LibraryTable.Favorites, contentId, userId, profileId)

    suspend fun addWatchLater(userId: String, contentId: String, profileId: String) =
        upsertId(LibraryTable.WatchLater, contentId, userId, profileId)

    suspend fun removeWatchLater(userId: String, contentId: String, profileId: String) =
        deleteId(LibraryTable.WatchLater, contentId, userId, profileId)

    suspend fun fetchWatchProgress(userId: String, profileId: String): List<WatchProgress>

    /** Inserts or replaces each entry by content id. */
    suspend fun upsertWatchProgress(items: List<WatchProgress>, userId: String, profileId: String)

    /** Deletes the entry of content [id]. */
    suspend fun deleteWatchProgress(id: String, userId: String, profileId: String)

    suspend fun fetchDevices(userId: String): List<SyncedDevice>

    /** The device row [id], or null when there is none. */
    suspend fun fetchDevice(id: String, userId: String): SyncedDevice?

    /** Registers or refreshes the device; an existing revocation is left as it is. */
    suspend fun upsertDevice(device: SyncedDevice, userId: String)

    suspend fun deleteDevice(id: String, userId: String)

    /** Marks the device revoked, which signs it out at its next check. */
    suspend fun revokeDevice(id: String, userId: String)

    suspend fun clearDeviceRevocation(id: String, userId: String)

    /**
     * Emits each time a row of [userId] in [table] is inserted, updated or deleted. The listener is
     * registered when collection starts and removed when it stops.
     */
    fun changes(table: RealtimeTable, userId: String): Flow<Unit>
}
