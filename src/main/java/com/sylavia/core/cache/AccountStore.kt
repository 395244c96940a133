package com.sylavia.core.cache

import com.sylavia.core.model.Account
import com.sylavia.core.model.IPTVSource
import kotlinx.serialization.Serializable

/**
 * The saved IPTV sources, in the user's order, and the id of the active one. An offline snapshot
 * keeps the local sources aside while a cloud account is signed in.
 */
class AccountStore(private val storage: JvmFileStorage) {
    @Serializable
    private data class Sources(
        val sources: List<IPTVSource> = emptyList(),
        val activeSourceId: String? = null,
    )

    private fun load(): Sources = storage.readJson(FILE, Sources.serializer()) ?: Sources()

    private fun save(value: Sources) = storage.writeJson(FILE, Sources.serializer(), value)

    fun loadSources(): List<IPTVSource> = load().sources

    /** The stored active id; null when none was chosen (callers then take the first source). */
    fun loadActiveSourceId(): String? = load().activeSourceId

    /** Account of the active source, else of the first one; null with no sources. */
    fun loadActiveAccount(): Account? {
        val stored = load()
        val active = stored.sources.firstOrNull { it.id == stored.activeSourceId } ?: stored.sources.firstOrNull()
        return active?.account
    }

    @Synchronized
    fun setActiveSourceId(id: String) {
        save(load().copy(activeSourceId = id))
    }

    /** Replaces the source with the same id in place, or appends a new one. */
    @Synchronized
    fun upsertSource(source: IPTVSource) {
        val stored = load()
        val sources = if (stored.sources.any { it.id == source.id }) {
            stored.sources.map { if (it.id == source.id) source else it }
        } else {
            stored.sources + source
        }
        save(stored.copy(sources = sources))
    }

    /** Removes a source; when it was the active one, the first remaining source becomes active. */
    @Synchronized
    fun removeSource(id: String) {
        val stored = load()
        save(withActiveFallback(stored.sources.filterNot { it.id == id }, stored.activeSourceId))
    }

    /**
     * Adopts [sources] as they are. The active id stays when that source is still present;
     * otherwise the first source becomes active.
     */
    @Synchronized
    fun replaceSources(sources: List<IPTVSource>) {
        save(withActiveFallback(sources, load().activeSourceId))
    }

    /** Keeps the local sources and active id aside, before a cloud sign-in replaces them. */
    @Synchronized
    fun saveOfflineSnapshot() {
        storage.writeJson(SNAPSHOT_FILE, Sources.serializer(), load())
    }

    /** Puts the snapshot taken by [saveOfflineSnapshot] back, on sign-out; none, nothing changes. */
    @Synchronized
    fun restoreOfflineSnapshot() {
        val snapshot = storage.readJson(SNAPSHOT_FILE, Sources.serializer()) ?: return
        save(snapshot)
        storage.delete(SNAPSHOT_FILE)
    }

    private fun withActiveFallback(sources: List<IPTVSource>, activeId: String?): Sources =
        Sources(sources, activeId?.takeIf { id -> sources.any { it.id == id } } ?: sources.firstOrNull()?.id)

    private companion object {
        const val FILE = "sources.json"
        const val SNAPSHOT_FILE = "sources_offline_snapshot.json"
    }
}
