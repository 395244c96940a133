package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.PlaylistCache
import com.sylavia.core.cache.PlaylistDigest
import com.sylavia.core.catalog.LanguageResolver
import com.sylavia.core.catalog.LanguageTagParser
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Category
import com.sylavia.core.model.ContentType
import com.sylavia.presentation.i18n.CatalogError
import com.sylavia.presentation.i18n.LoadingStage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlin.time.Duration

class MainViewModel(
    private val profileId: String,
    private val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    private val refreshInterval: Duration,
    private val computeDispatcher: CoroutineDispatcher,
    private val clock: Clock,
    private val accountSignature: String,
) {
    // ── Observable State ────────────────────────────────────────

    // Indices by category id
    private var liveGroupsByCategory: Map<String, List<LiveChannelGroup>> = emptyMap()
    private var vodGroupsByCategory: Map<String, List<VODGroup>> = emptyMap()
    private var seriesGroupsByCategory: Map<String, List<SeriesGroup>> = emptyMap()

    var isLoadingCatalog by mutableStateOf(false)
        private set
    var hasLoadedContent by mutableStateOf(false)
        private set

    var error by mutableStateOf<CatalogError?>(null)

    var epgInfoByChannelId by mutableStateOf(emptyMap<String, ChannelEPGInfo>())
        private set
    var searchResults by mutableStateOf(GlobalSearchResults())
        private set

    var hubTrendingVOD by mutableStateOf(emptyList<VODGroup>())
        internal set
    var hubTopRatedVOD by mutableStateOf(emptyList<VODGroup>())
        internal set
    var hubTrendingSeries by mutableStateOf(emptyList<SeriesGroup>())
        internal set
    var hubTopRatedSeries by mutableStateOf(emptyList<SeriesGroup>())
        internal set
    var isLoadingHubRails by mutableStateOf(false)
        private set

    private var liveCategoryLanguages = emptyMap<String, Set<String>>()
    private var vodCategoryLanguages = emptyMap<String, Set<String>>()
    private var seriesCategoryLanguages = emptyMap<String, Set<String>>()

    // ── Filtered Accessors ──────────────────────────────────────

    fun filteredCategories(type: ContentType): List<Category> {
        val filtered = categories.filter { it.type == type }
        // With no preferred language, categories are filtered by content type only.
        val lang = preferredLanguage ?: return filtered
        val index = when (type) {
            ContentType.Live -> liveCategoryLanguages
            ContentType.Vod -> vodCategoryLanguages
            ContentType.Series -> seriesCategoryLanguages
        }
        // With a language set, a category missing from the language index is hidden.
        return filtered.filter { category -> index[category.id]?.contains(lang) ?: false }
    }

    /**
     * An unknown category id yields an empty list rather than null.
     */
    fun filteredVODGroups(categoryId: String): List<VODGroup> =
        vodGroupsByCategory[categoryId] ?: emptyList()

    fun filteredLiveGroups(categoryId: String): List<LiveChannelGroup> =
        liveGroupsByCategory[categoryId] ?: emptyList()

    fun filteredSeriesGroups(categoryId: String): List<SeriesGroup> =
        seriesGroupsByCategory[categoryId] ?: emptyList()

    // ── Hub Previews (first 10 by default, no pagination) ───────

    fun hubCategoryPreviewVOD(categoryId: String, limit: Int = 10): List<VODGroup> =
        filteredVODGroups(categoryId).take(limit)

    /**
     * take() returns the whole list when it has fewer than limit items, and throws on a negative
     * limit.
     */
    fun hubCategoryPreviewSeries(categoryId: String, limit: Int = 10): List<SeriesGroup> =
        filteredSeriesGroups(categoryId).take(limit)

    fun languageFilterAllows(language: String?): Boolean {
        // Without a preferred language every item passes, including items whose language is null.
        val preferred = preferredLanguage ?: return true
        return LanguageResolver.matchesPreferred(language, preferred)
    }

    // ── Lifecycle ───────────────────────────────────────────────

    suspend fun loadInitialData() {
        isLoadingCatalog = true
        loadingProgress = 0.0
        loadingStage = LoadingStage.ReadingCache
        try {
            /* Migra idiomas antigos para a tag canônica e grava a tag
             * migrada quando ela difere da armazenada. */
            val storedLanguage = cacheManager.loadPreferredLanguage()
            val normalizedLanguage = LanguageTagParser.migratePreferredLanguage(storedLanguage)
            preferredLanguageState = normalizedLanguage
            // Saving only on change avoids a write on every launch once the stored tag is already
            // canonical.
            if (normalizedLanguage != storedLanguage) {
                cacheManager.savePreferredLanguage(normalizedLanguage)
            }

            // Reading the cache fills the first 45% of the progress bar
            val cachedPlaylist = withContext(computeDispatcher) {
                // Reported fractions are scaled into the first 45% of the bar, so 0.5 shows as
                // 0.225.
                normalizedCachedPlaylist { p ->
                    loadingProgress = p * 0.45
                }
            }
            if (cachedPlaylist != null) {
                apply(cachedPlaylist, 0.45)
            }
            userAgentState = cacheManager.loadUserAgent()
            refreshLocalLists()
            val shouldRefresh = cachedPlaylist == null ||
                clock.now() - cachedPlaylist.savedAt > refreshInterval
            if (shouldRefresh) {
                refresh()
            }
        } finally {
            // This runs even if refresh() throws or the coroutine is cancelled, so the loading
            // flag cannot stay set.
            isLoadingCatalog = false
        }
    }

    /* Carrega o playlist em cache da conta atual. Quando o hash de conteúdo
     * falta ou a assinatura da conta diverge, o cache é regravado com o hash
     * calculado e a assinatura atual. */
    private fun normalizedCachedPlaylist(onProgress: ((Double) -> Unit)? = null): PlaylistCache? {
        val cache = cacheManager.loadPlaylist(accountSignature, onProgress) ?: return null
        // The digest is computed only when the cache has none. A stored hash is never checked
        // against the content.
        val contentHash = cache.contentHash ?: PlaylistDigest.contentHash(
            categories = cache.categories,
            liveChannels = cache.liveChannels,
            vodChannels = cache.vodChannels,
            series = cache.series,
        )
        // A stored hash is reused as-is, so this check fails only when the hash was missing or the
        // cache carries another account signature. Only then is the cache rewritten.
        if (cache.contentHash == contentHash && cache.accountSignature == accountSignature) {
            return cache
        }
        val normalized = cache.copy(
            accountSignature = accountSignature,
            contentHash = contentHash,
        )
        cacheManager.savePlaylist(normalized)
        return normalized
    }

    // ── Local State ─────────────────────────────────────────────

    fun refreshLocalLists() {
        favoriteIds = cacheManager.loadFavoriteIds(profileId)
        watchLaterIds = cacheManager.loadWatchLaterIds(profileId)
        // Only in-progress entries are kept, most recently updated first.
        watchProgressItems = cacheManager.loadWatchProgress(profileId)
            .filter { it.isInProgress }
            .sortedByDescending { it.updatedAt }
        liveVersionChoices = cacheManager.loadLiveVersionChoices(profileId)
    }
}
