package com.sylavia.core.cache

import com.sylavia.core.model.Profile
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The viewer profiles, the active profile id, the profile ids of the last cloud sync (baseline of
 * the profile reconciliation), and an offline snapshot kept aside while a cloud account is signed
 * in. Every read goes to disk, so a re-read sees what another writer saved.
 *  - [newId]: the id maker the app hands in; new profiles are made by ProfileCoordinator.
 */
class ProfileStore(
    private val storage: JvmFileStorage,
    private val newId: () -> String,
) {
    @Serializable
    private data class Profiles(
        val profiles: List<Profile> = emptyList(),
        val activeProfileId: String? = null,
    )

    private fun load(): Profiles = storage.readJson(FILE, Profiles.serializer()) ?: Profiles()

    private fun save(value: Profiles) = storage.writeJson(FILE, Profiles.serializer(), value)

    fun loadProfiles(): List<Profile> = load().profiles

    /** Replaces the whole list; an active id whose profile is gone is cleared. */
    @Synchronized
    fun saveProfiles(profiles: List<Profile>) {
        val activeId = load().activeProfileId?.takeIf { id -> profiles.any { it.id == id } }
        save(Profiles(profiles, activeId))
    }

    fun loadActiveProfileId(): String? = load().activeProfileId

    @Synchronized
    fun saveActiveProfileId(id: String?) {
        save(load().copy(activeProfileId = id))
    }

    fun loadLastSyncedProfileIds(): Set<String> =
        storage.readJson(LAST_SYNCED_FILE, idSet) ?: emptySet()

    fun saveLastSyncedProfileIds(ids: Set<String>) {
        storage.writeJson(LAST_SYNCED_FILE, idSet, ids)
    }

    /** Keeps the local profiles and active id aside, before a cloud sign-in. */
    @Synchronized
    fun saveOfflineSnapshot() {
        storage.writeJson(SNAPSHOT_FILE, Profiles.serializer(), load())
    }

    /** Puts the snapshot back, on sign-out; returns false (and changes nothing) without one. */
    @Synchronized
    fun restoreOfflineSnapshot(): Boolean {
        val snapshot = storage.readJson(SNAPSHOT_FILE, Profiles.serializer()) ?: return false
        save(snapshot)
        storage.delete(SNAPSHOT_FILE)
        return true
    }

    private companion object {
        const val FILE = "profiles.json"
        const val LAST_SYNCED_FILE = "profiles_last_synced.json"
        const val SNAPSHOT_FILE = "profiles_offline_snapshot.json"
        val idSet = SetSerializer(String.serializer())
    }
}
