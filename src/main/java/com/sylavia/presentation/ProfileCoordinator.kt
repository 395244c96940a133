package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.ProfileStore
import com.sylavia.core.model.Profile
import kotlinx.datetime.Clock

/**
 * Owns the local viewer profiles and the active one, in Compose state so the screens that route
 * on them recompose. Edits are saved to [store] and relayed to [syncHooks]; while a cloud account
 * is signed in, the offline profiles are kept aside in the store's snapshot.
 *  - [newId]: creates the id of a new profile.
 */
class ProfileCoordinator(
    private val store: ProfileStore,
    private val cacheManager: CacheManager,
    private val syncHooks: ProfileSyncHooks,
    private val newId: () -> String,
) {
    /** The profiles, in the order they were created or merged. */
    var profiles: List<Profile> by mutableStateOf(store.loadProfiles())
        private set

    private var activeProfileId: String? by mutableStateOf(store.loadActiveProfileId())

    /** The chosen profile, else the first one; null only when there is no profile. */
    val activeProfile: Profile?
        get() = profiles.firstOrNull { it.id == activeProfileId } ?: profiles.firstOrNull()

    /** Adds a profile and sends it to cloud sync. */
    fun createProfile(name: String, isKids: Boolean) {
        val profile = Profile(id = newId(), name = name, isChild = isKids, updatedAt = Clock.System.now())
        save(profiles + profile)
        syncHooks.pushProfile(profile)
    }

    /** Replaces the profile with the same id, stamped as edited now, and sends it to cloud sync. */
    fun updateProfile(profile: Profile) {
        val edited = profile.copy(updatedAt = Clock.System.now())
        save(profiles.map { if (it.id == edited.id) edited else it })
        syncHooks.pushProfile(edited)
    }

    /** Removes a profile with its local library data, and from the cloud. */
    fun deleteProfile(id: String) {
        save(profiles.filterNot { it.id == id })
        cacheManager.clearProfileLibraryData(id)
        syncHooks.deleteProfile(id)
    }

    fun switchTo(id: String) {
        store.saveActiveProfileId(id)
        activeProfileId = id
    }

    /** Re-reads the profiles and the active id that another writer may have saved. */
    fun refreshFromDisk() {
        profiles = store.loadProfiles()
        activeProfileId = store.loadActiveProfileId()
    }

    /** Adopts the result of a cloud merge as the profile list; an empty list leaves none. */
    fun applyMerged(merged: List<Profile>) = save(merged)

    /** Keeps the offline profiles aside before a cloud sign-in replaces them. */
    fun captureOfflineSnapshot() = store.saveOfflineSnapshot()

    /** Puts the offline profiles back after a sign-out. */
    fun restoreOfflineProfilesAfterSignOut() {
        store.restoreOfflineSnapshot()
        refreshFromDisk()
    }

    /** Forgets the ids of the last cloud sync, so the next merge starts from no baseline. */
    fun resetCloudSyncBaselines() = saveLastSyncedProfileIds(emptySet())

    fun loadLastSyncedProfileIds(): Set<String> = store.loadLastSyncedProfileIds()

    fun saveLastSyncedProfileIds(ids: Set<String>) = store.saveLastSyncedProfileIds(ids)

    private fun save(list: List<Profile>) {
        store.saveProfiles(list)
        refreshFromDisk()
    }
}
