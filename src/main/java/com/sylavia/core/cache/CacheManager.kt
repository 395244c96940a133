package com.sylavia.core.cache

import com.sylavia.core.model.CachedProSubscription
import com.sylavia.core.model.WatchProgress
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Everything the app keeps between launches apart from sources and profiles, one JSON file per
 * concern in [storage]: app settings, the cached Pro subscription, the playlist and its derived
 * catalog, and the per-profile library (favourites, watch-later, watch progress, bookmarks, live
 * version choices) with its sync baselines. Per-profile files map a profile id to its data.
 */
class CacheManager(private val storage: JvmFileStorage) {
    @Serializable
    private data class Settings(
        val appLanguage: String? = null,
        val userAgent: String? = null,
        val preferredLanguage: String? = null,
    )

    // ── Settings ────────────────────────────────────────────────

    private fun loadSettings(): Settings = storage.readJson(SETTINGS, Settings.serializer()) ?: Settings()

    @Synchronized
    private fun updateSettings(transform: (Settings) -> Settings) {
        storage.writeJson(SETTINGS, Settings.serializer(), transform(loadSettings()))
    }

    /** The chosen interface language code; null follows the device locale. */
    fun loadAppLanguage(): String? = loadSettings().appLanguage

    fun saveAppLanguage(code: String?) = updateSettings { it.copy(appLanguage = code) }

    /** The User-Agent override for the IPTV server; null means the default one. */
    fun loadUserAgent(): String? = loadSettings().userAgent

    fun saveUserAgent(userAgent: String?) = updateSettings { it.copy(userAgent = userAgent) }

    /** The preferred content language tag of the catalog filter; null means all languages. */
    fun loadPreferredLanguage(): String? = loadSettings().preferredLanguage

    fun savePreferredLanguage(tag: String?) = updateSettings { it.copy(preferredLanguage = tag) }

    // ── Pro subscription ────────────────────────────────────────

    fun loadProSubscription(): CachedProSubscription? =
        storage.readJson(PRO_SUBSCRIPTION, CachedProSubscription.serializer())

    /** Keeps the last lookup; null clears the persisted copy. */
    fun saveProSubscription(value: CachedProSubscription?) {
        if (value == null) storage.delete(PRO_SUBSCRIPTION)
        else storage.writeJson(PRO_SUBSCRIPTION, CachedProSubscription.serializer(), value)
    }

    // ── Playlist and derived catalog ────────────────────────────

    /**
     * The saved playlist, or null when there is none, it is unreadable, or it was saved for
     * another account. A playlist without a signature is returned, for the caller to stamp.
     * [onProgress] gets 0.5 once the file is read and 1.0 once it is decoded.
     */
    fun loadPlaylist(accountSignature: String, onProgress: ((Double) -> Unit)? = null): PlaylistCache? {
        val playlist = readWithProgress(PLAYLIST, PlaylistCache.serializer(), onProgress) ?: return null
        if (playlist.accountSignature != null && playlist.accountSignature != accountSignature) return null
        return playlist
    }

    /** Replaces the saved playlist (one account's at a time). */
    fun savePlaylist(playlist: PlaylistCache) {
        storage.writeJson(PLAYLIST, PlaylistCache.serializer(), playlist)
    }

    /**
     * The saved derived catalog, or null unless it was saved for [accountSignature] and
     * [contentHash]. [onProgress] gets 0.5 once the file is read and 1.0 once it is decoded.
     */
    fun loadDerivedCatalog(
        accountSignature: String,
        contentHash: String,
        onProgress: (Double) -> Unit,
    ): DerivedCatalogCache? {
        val cache = readWithProgress(DERIVED_CATALOG, DerivedCatalogCache.serializer(), onProgress) ?: return null
        return cache.takeIf { it.accountSignature == accountSignature && it.contentHash == contentHash }
    }

    fun saveDerivedCatalog(cache: DerivedCatalogCache) {
        storage.writeJson(DERIVED_CATALOG, DerivedCatalogCache.serializer(), cache)
    }

    private fun <T> readWithProgress(name: String, serializer: KSerializer<T>, onProgress: ((Double) -> Unit)?): T? {
        val bytes = storage.read(name) ?: return null
        onProgress?.invoke(0.5)
        val value = runCatching { storedJson.decodeFromString(serializer, bytes.decodeToString()) }.getOrNull()
        if (value != null) onProgress?.invoke(1.0)
        return value
    }

    // ── Favourites and watch-later ──────────────────────────────

    fun loadFavoriteIds(profileId: String): Set<String> = loadOf(FAVORITES, idSet, profileId) ?: emptySet()

    fun saveFavoriteIds(ids: Set<String>, profileId: String) = saveOf(FAVORITES, idSet, profileId, ids)

    fun loadWatchLaterIds(profileId: String): Set<String> = loadOf(WATCH_LATER, idSet, profileId) ?: emptySet()

    fun saveWatchLaterIds(ids: Set<String>, profileId: String) = saveOf(WATCH_LATER, idSet, profileId, ids)

    // ── Watch progress and bookmarks ────────────────────────────

    fun loadWatchProgress(profileId: String): List<WatchProgress> =
        loadOf(WATCH_PROGRESS, progressList, profileId) ?: emptyList()

    /** Replaces the entry with the same id, or adds it. */
    fun upsertWatchProgress(progress: WatchProgress, profileId: String) =
        updateOf(WATCH_PROGRESS, progressList, profileId) { items ->
            items.orEmpty().filterNot { it.id == progress.id } + progress
        }

    /** Overwrites the whole list of the profile. */
    fun replaceWatchProgress(items: List<WatchProgress>, profileId: String) =
        saveOf(WATCH_PROGRESS, progressList, profileId, items)

    fun removeWatchProgress(id: String, profileId: String) =
        updateOf(WATCH_PROGRESS, progressList, profileId) { items -> items?.filterNot { it.id == id } }

    /** The saved resume position of [id] in seconds; null when there is none. */
    fun resumePosition(id: String, profileId: String): Double? = loadOf(BOOKMARKS, positions, profileId)?.get(id)

    /** Saves the resume position of [id] in seconds. */
    fun saveBookmark(id: String, positionSeconds: Double, profileId: String) =
        updateOf(BOOKMARKS, positions, profileId) { it.orEmpty() + (id to positionSeconds) }

    fun removeBookmark(id: String, profileId: String) =
        updateOf(BOOKMARKS, positions, profileId) { it?.minus(id) }

    // ── Live version choices ────────────────────────────────────

    /** Live group id → id of the channel the user chose for it. */
    fun loadLiveVersionChoices(profileId: String): Map<String, String> =
        loadOf(LIVE_VERSIONS, choices, profileId) ?: emptyMap()

    fun saveLiveVersionChoice(groupId: String, channelId: String, profileId: String) =
        updateOf(LIVE_VERSIONS, choices, profileId) { it.orEmpty() + (groupId to channelId) }

    // ── Sync baselines ──────────────────────────────────────────

    fun loadLastSyncedFavoriteIds(profileId: String): Set<String> =
        loadOf(SYNCED_FAVORITES, idSet, profileId) ?: emptySet()

    fun saveLastSyncedFavoriteIds(ids: Set<String>, profileId: String) =
        saveOf(SYNCED_FAVORITES, idSet, profileId, ids)

    fun loadLastSyncedWatchLaterIds(profileId: String): Set<String> =
        loadOf(SYNCED_WATCH_LATER, idSet, profileId) ?: emptySet()

    fun saveLastSyncedWatchLaterIds(ids: Set<String>, profileId: String) =
        saveOf(SYNCED_WATCH_LATER, idSet, profileId, ids)

    fun loadLastSyncedWatchProgressIds(profileId: String): Set<String> =
        loadOf(SYNCED_WATCH_PROGRESS, idSet, profileId) ?: emptySet()

    fun saveLastSyncedWatchProgressIds(ids: Set<String>, profileId: String) =
        saveOf(SYNCED_WATCH_PROGRESS, idSet, profileId, ids)

    /** Empties the three sync baselines of [profileIds]. */
    fun resetSyncBaselines(profileIds: List<String>) {
        for (profileId in profileIds) {
            for (name in BASELINES) updateOf(name, idSet, profileId) { null }
        }
    }

    /** Wipes every library file entry of a profile that no longer exists. */
    fun clearProfileLibraryData(profileId: String) {
        updateOf(FAVORITES, idSet, profileId) { null }
        updateOf(WATCH_LATER, idSet, profileId) { null }
        updateOf(WATCH_PROGRESS, progressList, profileId) { null }
        updateOf(BOOKMARKS, positions, profileId) { null }
        updateOf(LIVE_VERSIONS, choices, profileId) { null }
        resetSyncBaselines(listOf(profileId))
    }

    // ── Per-profile files ───────────────────────────────────────

    private fun <V> loadOf(name: String, valueSerializer: KSerializer<V>, profileId: String): V? =
        storage.readJson(name, MapSerializer(String.serializer(), valueSerializer))?.get(profileId)

    private fun <V : Any> saveOf(name: String, valueSerializer: KSerializer<V>, profileId: String, data: V) =
        updateOf(name, valueSerializer, profileId) { data }

    /** Rewrites the profile's entry of [name]; a null result removes it. */
    @Synchronized
    private fun <V : Any> updateOf(name: String, valueSerializer: KSerializer<V>, profileId: String, transform: (V?) -> V?) {
        val serializer = MapSerializer(String.serializer(), valueSerializer)
        val all = storage.readJson(name, serializer).orEmpty()
        val updated = transform(all[profileId])
        storage.writeJson(name, serializer, if (updated == null) all - profileId else all + (profileId to updated))
    }

    private companion object {
        const val SETTINGS = "settings.json"
        const val PRO_SUBSCRIPTION = "pro_subscription.json"
        const val PLAYLIST = "playlist.json"
        const val DERIVED_CATALOG = "derived_catalog.json"
        const val FAVORITES = "favorites.json"
        const val WATCH_LATER = "watch_later.json"
        const val WATCH_PROGRESS = "watch_progress.json"
        const val BOOKMARKS = "bookmarks.json"
        const val LIVE_VERSIONS = "live_version_choices.json"
        const val SYNCED_FAVORITES = "last_synced_favorites.json"
        const val SYNCED_WATCH_LATER = "last_synced_watch_later.json"
        const val SYNCED_WATCH_PROGRESS = "last_synced_watch_progress.json"
        val BASELINES = listOf(SYNCED_FAVORITES, SYNCED_WATCH_LATER, SYNCED_WATCH_PROGRESS)
        val idSet = SetSerializer(String.serializer())
        val progressList = ListSerializer(WatchProgress.serializer())
        val positions = MapSerializer(String.serializer(), Double.serializer())
        val choices = MapSerializer(String.serializer(), String.serializer())
    }
}
