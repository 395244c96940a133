/*
 * Loads, derives and exposes one profile's catalog for Compose. loadInitialData applies the cached
 * playlist, then calls refresh when there is no cache or it is older than refreshInterval; refresh
 * fetches from an Xtream server or an M3U URL and hands the result to the same apply step. apply
 * reuses a persisted derived catalog keyed by account signature and content hash, or computes one,
 * then runs computeFilteredCatalog to produce the language-filtered snapshot behind the filtered
 * lists and per-category maps. Changing preferredLanguage reruns only that filtering step, while
 * search, hub rails and short EPG read the published lists and launch their work on the injected
 * scope. Favorites, watch later and watch progress are read from the cache per profileId, saved on
 * every change and pushed through syncHooks.
 */
package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.DerivedCatalog
import com.sylavia.core.cache.DerivedCatalogCache
import com.sylavia.core.cache.PlaylistCache
import com.sylavia.core.cache.PlaylistDigest
import com.sylavia.core.catalog.CatalogMatcher
import com.sylavia.core.catalog.ContentGrouper
import com.sylavia.core.catalog.LanguageResolver
import com.sylavia.core.catalog.LanguageTagParser
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.LiveChannelGrouper
import com.sylavia.core.catalog.LiveVariant
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.TMDBListItem
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.Episode
import com.sylavia.core.model.Series
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.network.M3UParser
import com.sylavia.core.network.TMDBClient
import com.sylavia.core.network.XtreamClient
import com.sylavia.presentation.i18n.CatalogError
import com.sylavia.presentation.i18n.LoadingStage
import com.sylavia.presentation.i18n.Strings
import io.ktor.client.HttpClient
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

/**
 * Owns the loaded playlist, the active sidebar selection, favorites, and the
 * cache/refresh lifecycle. Models are observable so Compose recomposes on change.
 *
 * Holds the catalog, EPG and search state for one account.
 */
class MainViewModel(
    private val account: Account,
    val profileId: String,
    private val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    private val httpClient: HttpClient,
    private val syncHooks: LibrarySyncHooks = LibrarySyncHooks.None,
    private val refreshInterval: Duration = 6.hours,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val clock: Clock = Clock.System,
    private val tmdbLanguage: () -> String = { "en-US" },
    private val libraryLimit: () -> Int = { 100 },
    private val tmdbClientFactory: () -> TMDBClient = {
        TMDBClient(
            httpClient = httpClient,
            language = tmdbLanguage(),
        )
    },
) {

    // Each catalog list pairs a private Compose state holder with a public property whose setter
    // is private, so composables recompose when the list is replaced and only this class can write
    // it; the same pattern repeats for the properties below.
    private val _categories = mutableStateOf<List<Category>>(emptyList())
    var categories: List<Category>
        get() = _categories.value
        private set(value) { _categories.value = value }

    private val _liveChannels = mutableStateOf<List<Channel>>(emptyList())
    var liveChannels: List<Channel>
        get() = _liveChannels.value
        private set(value) { _liveChannels.value = value }

    private val _vodChannels = mutableStateOf<List<Channel>>(emptyList())
    var vodChannels: List<Channel>
        get() = _vodChannels.value
        private set(value) { _vodChannels.value = value }

    private val _series = mutableStateOf<List<Series>>(emptyList())
    var series: List<Series>
        get() = _series.value
        private set(value) { _series.value = value }

    private val _vodGroups = mutableStateOf<List<VODGroup>>(emptyList())
    var vodGroups: List<VODGroup>
        get() = _vodGroups.value
        private set(value) { _vodGroups.value = value }

    private val _seriesGroups = mutableStateOf<List<SeriesGroup>>(emptyList())
    var seriesGroups: List<SeriesGroup>
        get() = _seriesGroups.value
        private set(value) { _seriesGroups.value = value }

    private val _availableLanguages = mutableStateOf<List<String>>(emptyList())
    var availableLanguages: List<String>
        get() = _availableLanguages.value
        private set(value) { _availableLanguages.value = value }

    // Maps a live channel id to its resolved filter language, which can hold several tags joined
    // by '/' as splitLanguages expects; channels whose language resolves to null get no entry at
    // all.
    private val _liveChannelLanguage = mutableStateOf<Map<String, String>>(emptyMap())
    var liveChannelLanguage: Map<String, String>
        get() = _liveChannelLanguage.value
        private set(value) { _liveChannelLanguage.value = value }

    private val _liveGroups = mutableStateOf<List<LiveChannelGroup>>(emptyList())
    var liveGroups: List<LiveChannelGroup>
        get() = _liveGroups.value
        private set(value) { _liveGroups.value = value }

    // Maps a live group id to the channel id the profile picked for that group; it is loaded in
    // refreshLocalLists and consulted by liveVariantToShow.
    private val _liveVersionChoices = mutableStateOf<Map<String, String>>(emptyMap())
    var liveVersionChoices: Map<String, String>
        get() = _liveVersionChoices.value
        private set(value) { _liveVersionChoices.value = value }

    private val _preferredLanguage = mutableStateOf<String?>(null)
    var preferredLanguage: String?
        get() = _preferredLanguage.value
        set(value) {
            // Assigning the current value is a no-op, so nothing is saved and no recompute runs.
            if (value == _preferredLanguage.value) return
            _preferredLanguage.value = value
            cacheManager.savePreferredLanguage(value)
            // Only the filtering step is rerun, over the lists already in memory, and it runs
            // asynchronously, so the filtered lists briefly still reflect the previous language.
            scope.launch { recomputeFilteredCatalog() }
        }

    private val _filteredLiveChannels = mutableStateOf<List<Channel>>(emptyList())
    var filteredLiveChannels: List<Channel>
        get() = _filteredLiveChannels.value
        private set(value) { _filteredLiveChannels.value = value }

    private val _filteredLiveGroups = mutableStateOf<List<LiveChannelGroup>>(emptyList())
    var filteredLiveGroups: List<LiveChannelGroup>
        get() = _filteredLiveGroups.value
        private set(value) { _filteredLiveGroups.value = value }

    // Maps a category id to the filtered live groups shown in it; a group is listed under every
    // category that one of its language-allowed variants belongs to.
    private var liveGroupsByCategory: Map<String, List<LiveChannelGroup>> = emptyMap()

    private val _filteredVODGroups = mutableStateOf<List<VODGroup>>(emptyList())
    var filteredVODGroups: List<VODGroup>
        get() = _filteredVODGroups.value
        private set(value) { _filteredVODGroups.value = value }

    private val _filteredSeriesGroups = mutableStateOf<List<SeriesGroup>>(emptyList())
    var filteredSeriesGroups: List<SeriesGroup>
        get() = _filteredSeriesGroups.value
        private set(value) { _filteredSeriesGroups.value = value }

    private val _recentVODGroups = mutableStateOf<List<VODGroup>>(emptyList())
    var recentVODGroups: List<VODGroup>
        get() = _recentVODGroups.value
        private set(value) { _recentVODGroups.value = value }

    private val _recentSeriesGroups = mutableStateOf<List<SeriesGroup>>(emptyList())
    var recentSeriesGroups: List<SeriesGroup>
        get() = _recentSeriesGroups.value
        private set(value) { _recentSeriesGroups.value = value }

    // Like liveGroupsByCategory, these maps are plain fields and do not trigger recomposition.
    // Indices by category id
    private var vodGroupsByCategory: Map<String, List<VODGroup>> = emptyMap()
    private var seriesGroupsByCategory: Map<String, List<SeriesGroup>> = emptyMap()

    // The User-Agent for this profile's playlist; every change is saved to the cache.
    private val _userAgent = mutableStateOf<String?>(null)
    var userAgent: String?
        get() = _userAgent.value
        set(value) {
            _userAgent.value = value
            // Unlike preferredLanguage, every assignment is saved, even an unchanged value; the
            // new agent is used by the next fetchM3UPlaylist or xtreamClient call.
            cacheManager.saveUserAgent(value)
        }

    private val _favoriteIds = mutableStateOf<Set<String>>(emptySet())
    var favoriteIds: Set<String>
        get() = _favoriteIds.value
        private set(value) { _favoriteIds.value = value }

    // Holds only in-progress entries, newest first, as loaded by refreshLocalLists.
    private val _watchProgressItems = mutableStateOf<List<WatchProgress>>(emptyList())
    var watchProgressItems: List<WatchProgress>
        get() = _watchProgressItems.value
        private set(value) { _watchProgressItems.value = value }

    private val _watchLaterIds = mutableStateOf<Set<String>>(emptySet())
    var watchLaterIds: Set<String>
        get() = _watchLaterIds.value
        private set(value) { _watchLaterIds.value = value }

    // The sidebar starts on the whole Live section.
    private val _selection = mutableStateOf<SidebarSelection>(SidebarSelection.AllOfType(ContentType.Live))
    var selection: SidebarSelection
        get() = _selection.value
        set(value) { _selection.value = value }

    private val _isRefreshing = mutableStateOf(false)
    var isRefreshing: Boolean
        get() = _isRefreshing.value
        private set(value) { _isRefreshing.value = value }

    // Runs from 0.0 to 1.0: cache reading fills up to 0.45, a network fetch up to 0.6, derivation
    // up to 0.95, and apply sets 1.0 when it publishes.
    private val _loadingProgress = mutableStateOf(0.0)
    var loadingProgress: Double
        get() = _loadingProgress.value
        private set(value) { _loadingProgress.value = value }

    private val _loadingStage = mutableStateOf<LoadingStage?>(null)
    var loadingStage: LoadingStage?
        get() = _loadingStage.value
        private set(value) { _loadingStage.value = value }

    /**
     * True while the catalog is loading; starts out true.
     */
    var isLoadingCatalog by mutableStateOf(true)
        private set

    /**
     * True once content has been loaded; starts out false.
     */
    var hasLoadedContent by mutableStateOf(false)
        private set

    // Cleared at the start of every refresh and set to RefreshFailed when that refresh throws
    // anything other than cancellation.
    var error by mutableStateOf<CatalogError?>(null)

    /**
     * Whether the account's library limit has been reached; `null` until known.
     */
    var libraryLimitReached: LibraryList? by mutableStateOf(null)
    /**
     * EPG info per channel id; [epgFetchInFlight] tracks the fetches in progress.
     */
    var epgInfoByChannelId by mutableStateOf(emptyMap<String, ChannelEPGInfo>())
        private set
    // ── Global search ──────────────────────────────────────────────────────

    var searchResults by mutableStateOf(GlobalSearchResults())
        private set
    // The most recent search coroutine; search and clearCatalog cancel it before starting over.
    private var searchJob: Job? = null
    // Pairs the exact list instance a title index is being built for with the deferred build, so
    // preparedIndex can tell by reference whether the index still matches the current list.
    var seriesMatchIndex: Pair<List<SeriesGroup>, Deferred<Map<String, SeriesGroup>>>? = null

    var vodMatchIndex: Pair<List<VODGroup>, Deferred<Map<String, VODGroup>>>? = null

    // The signature of the last successful hub rail load per content type; clearing it forces
    // loadHubRails to fetch again.
    private val hubRailsSignature: MutableMap<ContentType, String> = mutableMapOf()
    // Computed once from the account; it keys both the playlist cache and the derived catalog
    // cache.
    private val accountSignature: String = PlaylistDigest.accountSignature(account)
    /** Channel ids whose short EPG is currently being fetched. */
    private val epgFetchInFlight: MutableSet<String> = mutableSetOf()

    // Lowercased titles, index-aligned with the matching catalog lists, used by [search].
    private var liveNameLowercased: List<String> = emptyList()
    private var liveGroupTitleLowercased: List<String> = emptyList()
    private var vodTitleLowercased: List<String> = emptyList()
    private var seriesTitleLowercased: List<String> = emptyList()

    // Per content type, the single language tags present in each category id; filteredCategories
    // hides categories lacking the preferred tag.
    private var liveCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var vodCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var seriesCategoryLanguages: Map<String, Set<String>> = emptyMap()

    companion object {
        private const val MAX_SEARCH_RESULTS = 60
        // Progress-bar ceilings for the cache read and the network fetch; apply continues from
        // either value up to 0.95.
        private const val CACHED_PLAYLIST_SHARE = 0.45
        private const val NETWORK_SHARE = 0.6
        // Caps hub rails, the recent lists and category previews.
        const val HUB_RAIL_LIMIT = 10
        // The shown variant plus at most three siblings are fetched by loadShortEPG(group, shown).
        private const val MAX_EPG_FALLBACKS = 4
    }

    // ── Observable State ────────────────────────────────────────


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


    // ── Filtered Accessors ──────────────────────────────────────

    fun filteredCategories(type: ContentType): List<Category> {
        // Example: with preferredLanguage "fr", a VOD category is kept only when its set in
        // vodCategoryLanguages contains exactly "fr"; a category with no entry in the index is
        // dropped, and with no preferred language every category of the type is returned.
        val filtered = categories.filter { it.type == type }
        val lang = preferredLanguage ?: return filtered
        val index = when (type) {
            ContentType.Live -> liveCategoryLanguages
            ContentType.Vod -> vodCategoryLanguages
            ContentType.Series -> seriesCategoryLanguages
        }
        return filtered.filter { category -> index[category.id]?.contains(lang) ?: false }
    }

    // Each lookup reads the last applied snapshot; an unknown category id, or any id before a
    // catalog is applied, yields an empty list.
    fun filteredVODGroups(categoryId: String): List<VODGroup> =
        vodGroupsByCategory[categoryId] ?: emptyList()

    fun filteredLiveGroups(categoryId: String): List<LiveChannelGroup> =
        liveGroupsByCategory[categoryId] ?: emptyList()

    fun filteredSeriesGroups(categoryId: String): List<SeriesGroup> =
        seriesGroupsByCategory[categoryId] ?: emptyList()

    // ── Hub Previews (first 10 by default, no pagination) ───────

    fun hubCategoryPreviewVOD(categoryId: String, limit: Int = HUB_RAIL_LIMIT): List<VODGroup> =
        filteredVODGroups(categoryId).take(limit)

    // Previews take the first limit groups of the category's filtered list, in the order
    // computeFilteredCatalog grouped them, without pagination.
    fun hubCategoryPreviewSeries(categoryId: String, limit: Int = HUB_RAIL_LIMIT): List<SeriesGroup> =
        filteredSeriesGroups(categoryId).take(limit)

    fun languageFilterAllows(language: String?): Boolean {
        // With no preferred language every language, including null, is allowed.
        val preferred = preferredLanguage ?: return true
        return LanguageResolver.matchesPreferred(language, preferred)
    }

    // ── Lifecycle ───────────────────────────────────────────────

    suspend fun loadInitialData() {
        // These flags are set before the try so the finally block always clears isLoadingCatalog,
        // even when refresh is cancelled.
        isLoadingCatalog = true
        loadingProgress = 0.0
        loadingStage = LoadingStage.ReadingCache
        try {
            /* Migra idiomas antigos para a tag canônica e grava a tag
             * migrada quando ela difere da armazenada. */
            val storedLanguage = cacheManager.loadPreferredLanguage()
            // The migrated tag goes straight into the state holder so the preferredLanguage setter
            // does not save it or launch a recompute; it is saved once, just below, only when
            // migration changed it.
            val normalizedLanguage = LanguageTagParser.migratePreferredLanguage(storedLanguage)
            _preferredLanguage.value = normalizedLanguage
            if (normalizedLanguage != storedLanguage) {
                cacheManager.savePreferredLanguage(normalizedLanguage)
            }

            // Reading the cache fills the first 45% of the progress bar
            val cachedPlaylist = withContext(computeDispatcher) {
                normalizedCachedPlaylist { p ->
                    loadingProgress = p * CACHED_PLAYLIST_SHARE
                }
            }
            if (cachedPlaylist != null) {
                // Starting at 0.45 lets derivation fill the bar from 0.45 to 0.95.
                apply(cachedPlaylist, CACHED_PLAYLIST_SHARE)
            }
            // Loaded before any refresh so the fetch sends the stored User-Agent; writing the
            // state holder directly skips the setter's save.
            _userAgent.value = cacheManager.loadUserAgent()
            refreshLocalLists()
            // Example: with the default six hours, a cache saved seven hours ago triggers a
            // refresh, while one saved two hours ago is kept as is; no cache always refreshes.
            val shouldRefresh = cachedPlaylist == null ||
                clock.now() - cachedPlaylist.savedAt > refreshInterval
            if (shouldRefresh) {
                // refresh handles its own failures, so a failed fetch leaves the cached catalog on
                // screen with error set.
                refresh()
            }
        } finally {
            isLoadingCatalog = false
        }
    }

    /* Carrega o playlist em cache da conta atual. Quando o hash de conteúdo
     * falta ou a assinatura da conta diverge, o cache é regravado com o hash
     * calculado e a assinatura atual. */
    private fun normalizedCachedPlaylist(onProgress: ((Double) -> Unit)? = null): PlaylistCache? {
        // Returns null when no playlist is stored for this account signature.
        val cache = cacheManager.loadPlaylist(accountSignature, onProgress) ?: return null
        val contentHash = cache.contentHash ?: PlaylistDigest.contentHash(
            categories = cache.categories,
            liveChannels = cache.liveChannels,
            vodChannels = cache.vodChannels,
            series = cache.series,
        )
        // A stored hash is reused as is, so the first check fails only when the hash was missing;
        // the cache is rewritten only in that case or when the signature differs.
        if (cache.contentHash == contentHash && cache.accountSignature == accountSignature) {
            return cache
        }
        val normalized = cache.copy(
            accountSignature = accountSignature,
            contentHash = contentHash,
        )
        // Both callers run this on computeDispatcher, so the write stays off the calling context.
        cacheManager.savePlaylist(normalized)
        return normalized
    }

    // ── Local State ─────────────────────────────────────────────

    fun refreshLocalLists() {
        // All four lists are read for the current profileId; the stored watch progress is trimmed
        // to in-progress entries and sorted newest first.
        favoriteIds = cacheManager.loadFavoriteIds(profileId)
        watchLaterIds = cacheManager.loadWatchLaterIds(profileId)
        watchProgressItems = cacheManager.loadWatchProgress(profileId)
            .filter { it.isInProgress }
            .sortedByDescending { it.updatedAt }
        liveVersionChoices = cacheManager.loadLiveVersionChoices(profileId)
    }




    /**
     * Fetches the playlist for the current account, applies it and saves it to the cache.
     * Failures other than cancellation are reported as [CatalogError.RefreshFailed].
     */

    suspend fun refresh() {
        // The first stage shown depends on the account type because Xtream starts by connecting
        // while M3U starts by downloading.
        isRefreshing = true
        loadingProgress = 0.0
        loadingStage = if (account.type == AccountType.Xtream) LoadingStage.ConnectingToServer else LoadingStage.DownloadingPlaylist
        // Clearing the error first means a previous failure disappears while the retry runs.
        error = null
        try {
            val playlist = fetchPlaylist()
            // Starting at 0.6 continues from where the fetch steps left the bar; the playlist is
            // applied before it is saved.
            apply(playlist, progressStart = NETWORK_SHARE)
            withContext(computeDispatcher) {

                cacheManager.savePlaylist(playlist)
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate to the caller.
            throw e
        } catch (e: Exception) {
            // Missing credentials, a missing M3U link, network and parse failures all end up here
            // with the exception itself dropped; the catalog already in memory is left untouched.
            error = CatalogError.RefreshFailed
        } finally {
            isRefreshing = false
        }
    }

    // Wipes the in-memory catalog, not the stored caches, then refreshes; hasLoadedContent is set
    // only by apply, so it tells whether the refresh produced a catalog.
    suspend fun reloadCatalogFromScratch() {
        isLoadingCatalog = true
        hasLoadedContent = false
        clearCatalog()
        try {

            refresh()
            // Only fall back to the cached playlist when the refresh loaded nothing.
            if (hasLoadedContent) {
                return
            }

            val cachePlaylist = withContext(computeDispatcher) {
                normalizedCachedPlaylist()
            } ?: return
            // Reached only when the refresh failed, so error from that refresh stays set while the
            // cached catalog is shown.
            apply(cachePlaylist, progressStart = CACHED_PLAYLIST_SHARE)
        } finally {
            isLoadingCatalog = false
        }
    }

    /**
     * Wipes all in-memory catalog state.
     */
    private fun clearCatalog() {
        // Cancel any running search.
        searchJob?.cancel()
        // Results are reset together with the lists so nothing points into a catalog that is gone.
        searchResults = GlobalSearchResults()

        // Catalog source data.
        categories = emptyList()
        liveChannels = emptyList()
        vodChannels = emptyList()
        series = emptyList()
        vodGroups = emptyList()
        seriesGroups = emptyList()
        liveChannelLanguage = emptyMap()

        // Derived state.
        liveGroups = emptyList()
        // The lowercased search lists are cleared with the lists they are index-aligned with.
        liveNameLowercased = emptyList()
        liveGroupTitleLowercased = emptyList()
        vodTitleLowercased = emptyList()
        seriesTitleLowercased = emptyList()
        liveCategoryLanguages = emptyMap()
        vodCategoryLanguages = emptyMap()
        seriesCategoryLanguages = emptyMap()

        // Filtered snapshots, grouped views and hub rails.
        filteredLiveChannels = emptyList()
        filteredLiveGroups = emptyList()
        liveGroupsByCategory = emptyMap()
        filteredVODGroups = emptyList()
        filteredSeriesGroups = emptyList()
        recentVODGroups = emptyList()
        recentSeriesGroups = emptyList()
        vodGroupsByCategory = emptyMap()
        seriesGroupsByCategory = emptyMap()
        hubTrendingVOD = emptyList()
        hubTopRatedVOD = emptyList()
        hubTrendingSeries = emptyList()
        hubTopRatedSeries = emptyList()
        // Forgetting the signatures makes the next loadHubRails refetch instead of trusting rails
        // built for the old catalog.
        hubRailsSignature.clear()
    }

    private suspend fun fetchPlaylist(): PlaylistCache {
        // The exhaustive when fails to compile if a new account type is added without a fetch
        // path.
        return when (account.type) {
            AccountType.Xtream -> fetchXtreamPlaylist()
            AccountType.M3U -> fetchM3UPlaylist()
        }
    }


    private suspend fun fetchXtreamPlaylist(): PlaylistCache {
        val xtream = xtreamClient()
            ?: throw IllegalStateException("Compte Xtream incomplet")
        // Each of the six requests adds 0.6 / 6 = 0.1 to the bar as it finishes.
        val stages = 6.0

        // Runs one fetch, then advances the progress bar by its share (the
        // six steps together fill at most 0 → 0.6).
        suspend fun <T> step(stage: LoadingStage, block: suspend () -> T): T {
            val result = block()
            // Requests finish in any order, so the stage label shows the latest one to complete
            // rather than a fixed sequence; coerceAtMost keeps the repeated additions from going
            // past 0.6.
            loadingProgress = (loadingProgress + NETWORK_SHARE / stages).coerceAtMost(NETWORK_SHARE)
            loadingStage = stage
            return result
        }

        // Inside coroutineScope a failure of any request cancels the others and rethrows to
        // refresh.
        return coroutineScope {
            // Launch all six requests at once.
            val liveCategoriesDeferred = async { step(LoadingStage.FetchingLiveCategories) { xtream.liveCategories() } }
            val vodCategoriesDeferred = async { step(LoadingStage.FetchingVodCategories) { xtream.vodCategories() } }
            val seriesCategoriesDeferred = async { step(LoadingStage.FetchingSeriesCategories) { xtream.seriesCategories() } }
            val liveChannelsDeferred = async { step(LoadingStage.FetchingLiveChannels) { xtream.liveChannels() } }
            val vodItemsDeferred = async { step(LoadingStage.FetchingVodItems) { xtream.vodItems() } }
            val seriesListDeferred = async { step(LoadingStage.FetchingSeriesList) { xtream.seriesList() } }

            // Categories are concatenated live, then VOD, then series.
            val categories = liveCategoriesDeferred.await() +
                vodCategoriesDeferred.await() +
                seriesCategoriesDeferred.await()

            buildPlaylist(
                categories = categories,
                live = liveChannelsDeferred.await(),
                vod = vodItemsDeferred.await(),
                series = seriesListDeferred.await()
            )
        }
    }

    private suspend fun fetchM3UPlaylist(): PlaylistCache {
        // An M3U account yields only live channels; VOD and series stay empty and categories are
        // taken from the channels.
        val url = account.m3uURL
            ?: throw IllegalStateException("Lien M3U manquant")
        val channels = M3UParser.fetchAndParse(url, userAgent, httpClient)
        val categories = M3UParser.extractCategories(channels)
        return buildPlaylist(categories, channels, emptyList(), emptyList())
    }

    // Builds the cache; its signature is computed on the compute dispatcher.
    private suspend fun buildPlaylist(
        categories: List<Category>,
        live: List<Channel>,
        vod: List<Channel>,
        series: List<Series>
    ): PlaylistCache {
        // savedAt is what loadInitialData compares with refreshInterval to decide whether the
        // cache is stale.
        val now = clock.now()
        return PlaylistCache(
            categories = categories,
            liveChannels = live,
            vodChannels = vod,
            series = series,
            savedAt = now,
            accountSignature = accountSignature,
            contentHash = withContext(computeDispatcher) {
                PlaylistDigest.contentHash(categories, live, vod, series)
            }
        )
    }

    // Returns null if any of host, port, username or password is missing; fetchXtreamPlaylist
    // turns that into an exception, while the EPG and episode callers silently do nothing. A new
    // client is built on each call with the current userAgent.
    private fun xtreamClient(): XtreamClient? {
        val host = account.host ?: return null
        val port = account.port ?: return null
        val username = account.username ?: return null
        val password = account.password ?: return null
        return XtreamClient(
            host = host,
            port = port,
            username = username,
            password = password,
            userAgent = userAgent,
            httpClient = httpClient
        )
    }



    // Turns a playlist into published state: resolves the content hash, loads or computes the
    // derived catalog, groups live channels, filters by language, and only then assigns every
    // list, so the UI never sees a half-applied catalog.
    private suspend fun apply(playlist: PlaylistCache, progressStart: Double) {
        loadingStage = LoadingStage.ReadingCache
        val preferred = preferredLanguage
        // Example: starting at 0.6 with the derived cache half read, progress is 0.6 + 0.5 * 0.35
        // = 0.775.
        val finalizingAt = 0.95
        val contentHash = playlist.contentHash
            ?: withContext(computeDispatcher) { playlist.computeContentHash() }

        // Try the persisted derived catalog first; its load progress maps onto [progressStart, finalizingAt].
        val cached = withContext(computeDispatcher) {
            // The lookup is keyed by account signature and content hash, so any change in playlist
            // content misses the cache and forces recomputation.
            cacheManager.loadDerivedCatalog(accountSignature, contentHash) { fraction ->
                loadingProgress = progressStart + fraction * (finalizingAt - progressStart)
            }?.expand(playlist)
        }

        val derived = cached ?: run {
            loadingStage = LoadingStage.PreparingCatalog
            // Computation reports no progress of its own, so the bar jumps to the midpoint, e.g.
            // 0.45 + 0.5 / 2 = 0.7 from the cache start.
            loadingProgress = progressStart + (finalizingAt - progressStart) / 2
            val computed = withContext(computeDispatcher) { computeDerived(playlist) }
            // Persist in the background so the next load can skip the computation.
            scope.launch(computeDispatcher) {
                cacheManager.saveDerivedCatalog(
                    DerivedCatalogCache.of(computed, playlist, accountSignature, contentHash, clock.now())
                )
            }
            computed
        }

        loadingStage = LoadingStage.Finalizing
        loadingProgress = finalizingAt
        // Live grouping is rebuilt on every apply because the derived catalog does not contain it.
        val groups = withContext(computeDispatcher) {
            ContentGrouper.groupLive(derived.liveChannels, playlist.categories)
        }

        // Filtering uses the language captured when apply began.
        val filtered = withContext(computeDispatcher) {
            computeFilteredCatalog(
                derived.liveChannels,
                groups,
                derived.vodGroups,
                derived.seriesGroups,
                derived.liveChannelLanguage,
                preferred,
            )
        }

        // These assignments all happen after the background work, on the context apply was called
        // from.
        categories = playlist.categories
        liveChannels = derived.liveChannels
        vodChannels = playlist.vodChannels
        series = playlist.series
        vodGroups = derived.vodGroups
        seriesGroups = derived.seriesGroups
        liveChannelLanguage = derived.liveChannelLanguage
        liveGroups = groups
        // Built here because live groups are not in the derived catalog; index-aligned with groups
        // for search.
        liveGroupTitleLowercased = groups.map { it.title.lowercase(Locale.ROOT) }
        availableLanguages = derived.availableLanguages
        liveNameLowercased = derived.liveNameLowercased
        vodTitleLowercased = derived.vodTitleLowercased
        seriesTitleLowercased = derived.seriesTitleLowercased
        liveCategoryLanguages = derived.liveCategoryLanguages
        vodCategoryLanguages = derived.vodCategoryLanguages
        seriesCategoryLanguages = derived.seriesCategoryLanguages
        applyFilteredSnapshot(filtered)
        // hasLoadedContent becomes true only here, which is what reloadCatalogFromScratch checks
        // to skip its cache fallback.
        hasLoadedContent = true
        loadingProgress = 1.0
    }

    // Pure derivation from the playlist alone, which is why its result can be cached by content
    // hash.
    private fun computeDerived(playlist: PlaylistCache): DerivedCatalog {
        val categoryLanguages = LanguageResolver.categoryFilterLanguages(playlist.categories)
        val vodGroups = ContentGrouper.groupVOD(playlist.vodChannels, categoryLanguages)
        val seriesGroups = ContentGrouper.groupSeries(playlist.series, categoryLanguages)

        // A channel's language comes from the tag parsed out of its name together with its
        // category's languages; channels that resolve to null are left out of the map.
        val liveLanguage = buildMap {
            for (channel in playlist.liveChannels) {
                val language = LanguageResolver.resolveFilterLanguage(
                    LanguageTagParser.parse(channel.name),
                    channel.categoryId,
                    categoryLanguages,
                ) ?: continue
                put(channel.id, language)
            }
        }

        // Every language that appears anywhere, sorted.
        val languages = sortedSetOf<String>()
        for (language in liveLanguage.values) {
            languages.addAll(splitLanguages(language))
        }
        for (group in vodGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    languages.addAll(splitLanguages(filterLanguage))
                }
            }
        }
        for (group in seriesGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    languages.addAll(splitLanguages(filterLanguage))
                }
            }
        }

        // Languages present per category, per content type.
        val liveByCategory = mutableMapOf<String, MutableSet<String>>()
        for (channel in playlist.liveChannels) {
            val language = liveLanguage[channel.id]
            if (language != null) {
                liveByCategory.getOrPut(channel.categoryId) { mutableSetOf() }
                    .addAll(splitLanguages(language))
            }
        }
        val vodByCategory = mutableMapOf<String, MutableSet<String>>()
        for (group in vodGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    // VOD and series use each variant's own category, so one group can contribute
                    // languages to several categories.
                    vodByCategory.getOrPut(variant.channel.categoryId) { mutableSetOf() }
                        .addAll(splitLanguages(filterLanguage))
                }
            }
        }
        val seriesByCategory = mutableMapOf<String, MutableSet<String>>()
        for (group in seriesGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    seriesByCategory.getOrPut(variant.series.categoryId) { mutableSetOf() }
                        .addAll(splitLanguages(filterLanguage))
                }
            }
        }

        // Arguments are positional and must follow DerivedCatalog's parameter order; the three
        // lowercased lists are index-aligned with the live channels, VOD groups and series groups
        // that search pairs them with.
        return DerivedCatalog(
            vodGroups,
            seriesGroups,
            playlist.liveChannels,
            liveLanguage,
            languages.toList(),
            playlist.liveChannels.map { it.name.lowercase(Locale.ROOT) },
            vodGroups.map { it.title.lowercase(Locale.ROOT) },
            seriesGroups.map { it.title.lowercase(Locale.ROOT) },
            liveByCategory,
            vodByCategory,
            seriesByCategory,
        )
    }




    // Example: "fr" gives ["fr"] and "en/fr" gives ["en", "fr"].
    private fun splitLanguages(language: String): List<String> = language.split('/')

    /**
     * Recomputes the language-filtered catalog on the compute dispatcher and
     * applies the resulting snapshot.
     */
    @Suppress("NestedBlockDepth", "LongParameterList")
    private suspend fun recomputeFilteredCatalog() {
        // Reads the lists and preferredLanguage as they are when it runs, then publishes through
        // the same path apply uses.
        val snapshot = withContext(computeDispatcher) {
            computeFilteredCatalog(
                liveChannels,
                liveGroups,
                vodGroups,
                seriesGroups,
                liveChannelLanguage,
                preferredLanguage,
            )
        }
        applyFilteredSnapshot(snapshot)
    }

    /** Language predicate: without a preferred language everything passes,
     *  otherwise the language must match the preferred one. See [LanguageResolver]. */
    private fun filteredCatalogAllows(language: String?, preferred: String?): Boolean =
        preferred == null || LanguageResolver.matchesPreferred(language, preferred)

    /** Pure derivation of the filtered catalog snapshot from the catalog, the
     *  live language map and the preferred language: filtered live channels and
     *  groups, VOD/series groups, the ten most recently added VOD/series groups,
     *  and the by-category maps. */
    @Suppress("NestedBlockDepth")
    private fun computeFilteredCatalog(
        live: List<Channel>,
        liveGroups: List<LiveChannelGroup>,
        vod: List<VODGroup>,
        series: List<SeriesGroup>,
        liveLanguage: Map<String, String>,
        preferred: String?,
    ): FilteredSnapshot {
        // Live channels are filtered one by one, while a live group stays when any of its variants
        // passes.
        val filteredLive = live.filter { filteredCatalogAllows(liveLanguage[it.id], preferred) }
        val filteredLiveGroups = liveGroups.filter { g ->
            g.variants.any { filteredCatalogAllows(liveLanguage[it.channel.id], preferred) }
        }
        // Example: a group whose allowed variants sit in categories A, B and A again is listed
        // once under A and once under B; its disallowed variants add no categories.
        val liveByCategory = filteredLiveGroups
            .flatMap { g ->
                g.variants
                    .filter { filteredCatalogAllows(liveLanguage[it.channel.id], preferred) }
                    .map { it.channel.categoryId }
                    .distinct()
                    .map { it to g }
            }
            .groupBy({ it.first }, { it.second })
        // VOD and series groups stay when at least one variant's filterLanguage passes.
        val filteredVod = vod.filter { it.variants.any { v -> filteredCatalogAllows(v.filterLanguage, preferred) } }
        val filteredSeries = series.filter {
            it.variants.any { v -> filteredCatalogAllows(v.filterLanguage, preferred) }
        }
        // Hub rails: the most recently added groups of the filtered catalogs.
        val recentVod = filteredVod.mapNotNull { g ->
            g.variants.mapNotNull { it.channel.addedAt }.maxOrNull()?.let { g to it }
        }.sortedByDescending { it.second }.take(HUB_RAIL_LIMIT).map { it.first }
        val recentSeries = filteredSeries.mapNotNull { g ->
            g.variants.mapNotNull { it.series.addedAt }.maxOrNull()?.let { g to it }
        }.sortedByDescending { it.second }.take(HUB_RAIL_LIMIT).map { it.first }
        // Unlike live groups, VOD and series groups are filed under their own single categoryId.
        val vodByCategory = filteredVod.groupBy { it.categoryId }
        val seriesByCategory = filteredSeries.groupBy { it.categoryId }
        return FilteredSnapshot(
            filteredLive,
            filteredLiveGroups,
            liveByCategory,
            filteredVod,
            filteredSeries,
            recentVod,
            recentSeries,
            vodByCategory,
            seriesByCategory,
        )
    }

    // Publishes a snapshot and invalidates what depended on the previous one: hub rail signatures
    // are cleared and pending title index builds are cancelled before new ones start.
    private fun applyFilteredSnapshot(snapshot: FilteredSnapshot) {
        filteredLiveChannels = snapshot.live
        filteredLiveGroups = snapshot.liveGroups
        liveGroupsByCategory = snapshot.liveGroupsByCategory
        filteredVODGroups = snapshot.vod
        filteredSeriesGroups = snapshot.series
        recentVODGroups = snapshot.recentVod
        recentSeriesGroups = snapshot.recentSeries
        vodGroupsByCategory = snapshot.vodByCategory
        seriesGroupsByCategory = snapshot.seriesByCategory
        hubRailsSignature.clear()
        // Warm the title match indexes on the compute dispatcher for the new
        // vod/series lists (pure function of the list -> safe off main).
        vodMatchIndex?.second?.cancel()
        seriesMatchIndex?.second?.cancel()
        // An empty list leaves the index null, so preparedIndex builds on demand instead.
        vodMatchIndex = snapshot.vod.takeIf { it.isNotEmpty() }?.let { list ->
            list to scope.async(computeDispatcher) { buildVodMatchIndex(list) }
        }
        seriesMatchIndex = snapshot.series.takeIf { it.isNotEmpty() }?.let { list ->
            list to scope.async(computeDispatcher) { buildSeriesMatchIndex(list) }
        }
    }

    /** Title index over the given VOD groups, built by [CatalogMatcher]. */
    internal fun buildVodMatchIndex(list: List<VODGroup>): Map<String, VODGroup> =
        CatalogMatcher.buildIndex(list.map { it.title to it }, CatalogMatcher::matchIndexKey)


    // Series equivalent.
    internal fun buildSeriesMatchIndex(list: List<SeriesGroup>): Map<String, SeriesGroup> =
        CatalogMatcher.buildIndex(list.map { it.title to it }, CatalogMatcher::matchIndexKey)

    /** Resolve the index: use the already-launched one when it belongs to [list], else build it on the compute dispatcher. */
    internal suspend fun <T> preparedIndex(
        prepared: Pair<List<T>, Deferred<Map<String, T>>>?,
        list: List<T>,
        build: (List<T>) -> Map<String, T>,
    ): Map<String, T> {
        // The launched index is reused only for the very same list instance and only while not
        // cancelled; because runCatching is inline, the return inside it exits preparedIndex with
        // the awaited map.
        val live = prepared?.takeIf { it.first === list && !it.second.isCancelled }?.second
        if (live != null) {
            // If the deferred was cancelled by a newer snapshot while this caller is still active,
            // or failed in any other way, the code falls through and rebuilds; a cancelled caller
            // rethrows.
            runCatching { return live.await() }
                .onFailure { if (it is CancellationException && !coroutineContext.isActive) throw it }
        }
        // Fallback: builds the index directly on computeDispatcher and waits for it.
        return withContext(computeDispatcher) { build(list) }
    }

    suspend fun loadHubRails(type: ContentType) {
        // Live has no hub rails, and an empty filtered list leaves nothing to match.
        if (type == ContentType.Live) return
        val listSize = when (type) {
            ContentType.Vod -> filteredVODGroups.size
            ContentType.Series -> filteredSeriesGroups.size
            ContentType.Live -> 0
        }
        if (listSize == 0) return
        // Skip reloading when catalog size and languages are unchanged and rails are already filled
        val signature = "${listSize}-${preferredLanguage ?: "*"}-${tmdbLanguage()}"
        if (hubRailsSignature[type] == signature && hasHubRails(type)) return
        isLoadingHubRails = true
        try {
            // A new client is made per load, so a changed tmdbLanguage takes effect on the next
            // call.
            val tmdb = tmdbClientFactory()
            if (type == ContentType.Vod) {
                val groups = filteredVODGroups
                // Both TMDB lists are fetched in parallel while the match index is built; if one
                // fails, coroutineScope cancels the other and the catch below runs. associateBy
                // keeps the last group for a repeated match key.
                coroutineScope {
                    val trending = async { tmdb.trendingMovies() }
                    val topRated = async { tmdb.topRatedMovies() }
                    val index = groups.associateBy { CatalogMatcher.matchKey(it.title) }
                    // Trending is assigned before top rated is awaited, so a top-rated failure
                    // sets trending briefly and then clears it in the catch.
                    hubTrendingVOD = match(trending.await(), index)
                    hubTopRatedVOD = match(topRated.await(), index)
                }
            } else {
                val groups = filteredSeriesGroups
                coroutineScope {
                    val trending = async { tmdb.trendingSeries() }
                    val topRated = async { tmdb.topRatedSeries() }
                    val index = groups.associateBy { CatalogMatcher.matchKey(it.title) }
                    hubTrendingSeries = match(trending.await(), index)
                    hubTopRatedSeries = match(topRated.await(), index)
                }
            }
            // The signature is stored only after both rails are set, so an interrupted load is
            // retried next time.
            hubRailsSignature[type] = signature
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Both rails of the failed type are emptied and its signature forgotten, so the next
            // call fetches again.
            when (type) {
                ContentType.Vod -> {
                    hubTrendingVOD = emptyList()
                    hubTopRatedVOD = emptyList()
                }
                ContentType.Series -> {
                    hubTrendingSeries = emptyList()
                    hubTopRatedSeries = emptyList()
                }
                ContentType.Live -> Unit
            }
            hubRailsSignature.remove(type)
        } finally {
            isLoadingHubRails = false
        }
    }

    private fun hasHubRails(type: ContentType): Boolean = when (type) {
        ContentType.Vod -> hubTrendingVOD.isNotEmpty() || hubTopRatedVOD.isNotEmpty()
        ContentType.Series -> hubTrendingSeries.isNotEmpty() || hubTopRatedSeries.isNotEmpty()
        // Live never reaches the signature check because loadHubRails returns early for it.
        ContentType.Live -> true
    }

    // Walks TMDB items in their ranking order, skips titles with no catalog match, and adds each
    // group once even when several TMDB titles map to it. Example: items X, Y, Z where X and Z
    // match group G and Y matches nothing give [G]; the loop stops once HUB_RAIL_LIMIT groups are
    // collected.
    internal fun <T> match(items: List<TMDBListItem>, index: Map<String, T>): List<T> {
        val seen = mutableSetOf<T>()
        val out = mutableListOf<T>()
        for (item in items) {
            val hit = index[CatalogMatcher.matchKey(item.title)] ?: continue
            if (seen.add(hit)) {
                out += hit
                if (out.size >= HUB_RAIL_LIMIT) break
            }
        }
        return out
    }

    /** Which variant is shown for this title row. */
    fun liveVariantToShow(
        group: LiveChannelGroup,
        categoryId: String? = null,
        preferFavorite: Boolean = false,
    ): LiveVariant {
        // Variants are narrowed by language and then by category, each step falling back to the
        // previous set when nothing passes; then a favorite (if asked), then the profile's saved
        // choice if still among the candidates, and otherwise the first in
        // LiveChannelGrouper.preferredOrder.
        val languageOk = group.variants.filter { languageFilterAllows(liveChannelLanguage[it.channel.id]) }
            .ifEmpty { group.variants }
        val inCategory = languageOk.filter { v ->
            if (categoryId == null) true
            else v.channel.categoryId == categoryId
        }.ifEmpty { languageOk }
        if (preferFavorite) {
            inCategory.find { isFavorite(it.channel.id) }?.let { return it }
        }
        liveVersionChoices[group.id]?.let { choiceId ->
            inCategory.find { it.channel.id == choiceId }?.let { return it }
        }
        return LiveChannelGrouper.preferredOrder(inCategory).first()
    }

    /** Star header reflects the favorite variant; new favorites use [shown]. */
    fun isFavorite(group: LiveChannelGroup): Boolean =
        isFavorite(group.variants.map { it.channel.id })
    fun toggleFavorite(group: LiveChannelGroup, shown: LiveVariant) {
        // The group's variant ids are handled together, with the shown variant as the one to add.
        toggleFavorite(group.variants.map { it.channel.id }, shown.channel.id)
    }

    // An empty id list is never a favorite.
    fun isFavorite(ids: List<String>): Boolean =
        ids.isNotEmpty() && ids.any { it in favoriteIds }
    fun toggleFavorite(ids: List<String>, shownId: String) {
        // Example: ids [a, b, c] with b and c favorited removes both b and c; with none favorited
        // only shownId is added. Removals never hit the library limit because the ids are already
        // present.
        val existing = ids.filter { it in favoriteIds }
        if (existing.isEmpty()) {
            toggleFavorite(shownId)
        } else {
            existing.forEach { toggleFavorite(it) }
        }
    }
    // Watchlist / favourites / continue watching
    fun toggleFavorite(id: String) {
        // The limit applies only to additions: with a limit of 100 and 100 favorites, adding sets
        // libraryLimitReached and changes nothing, while removing still works.
        if (id !in favoriteIds && favoriteIds.size >= libraryLimit()) {
            libraryLimitReached = LibraryList.Favorites
            return
        }
        // The new set is saved and then pushed with the resulting membership, true for an add and
        // false for a removal.
        favoriteIds = if (id in favoriteIds) favoriteIds - id else favoriteIds + id
        cacheManager.saveFavoriteIds(favoriteIds, profileId)
        syncHooks.pushFavorite(id, id in favoriteIds, profileId)
    }

    fun isFavorite(id: String): Boolean = id in favoriteIds

    fun isWatchLater(ids: List<String>): Boolean =
        ids.isNotEmpty() && ids.any { it in watchLaterIds }
    fun toggleWatchLater(ids: List<String>, shownId: String) {
        // Same rule as the favorites version: remove every saved id, or add shownId when none is
        // saved.
        val existing = ids.filter { it in watchLaterIds }
        if (existing.isEmpty()) {
            toggleWatchLater(shownId)
        } else {
            existing.forEach { toggleWatchLater(it) }
        }
    }

    fun toggleWatchLater(id: String) {
        // Same limit rule as favorites, reported as LibraryList.WatchLater.
        if (id !in watchLaterIds && watchLaterIds.size >= libraryLimit()) {
            libraryLimitReached = LibraryList.WatchLater
            return
        }
        watchLaterIds = if (id in watchLaterIds) watchLaterIds - id else watchLaterIds + id
        cacheManager.saveWatchLaterIds(watchLaterIds, profileId)
        syncHooks.pushWatchLater(id, id in watchLaterIds, profileId)
    }

    fun isWatchLater(id: String): Boolean = id in watchLaterIds
    fun removeWatchProgress(id: String) {
        // The entry is removed from memory, from the stored progress and bookmark, and through
        // syncHooks.
        watchProgressItems = watchProgressItems.filterNot { it.id == id }
        cacheManager.removeWatchProgress(id, profileId)
        cacheManager.removeBookmark(id, profileId)
        syncHooks.deleteWatchProgress(id, profileId)
    }

    fun getContinueWatchingEntries(): List<WatchProgress> {
        // Entries without a seriesId are movies and are kept one per id; each series is reduced to
        // its latest in-progress episode, or its latest episode when none is in progress, then
        // everything is ordered newest first.
        val (series, movies) = watchProgressItems.partition { it.seriesId != null }
        val seriesLatest = series.groupBy { it.seriesId }.map { (_, episodes) ->
            episodes.filter { it.isInProgress }.maxByOrNull { it.updatedAt } ?: episodes.maxBy { it.updatedAt }
        }
        return (movies + seriesLatest).sortedByDescending { it.updatedAt }
    }

    fun removeSeriesWatchProgress(seriesId: String) {
        // filter builds a separate list first, so removeWatchProgress replacing watchProgressItems
        // does not disturb the loop.
        watchProgressItems
            .filter { it.seriesId == seriesId }
            .forEach { removeWatchProgress(it.id) }
    }

    suspend fun fillMissingEpisodeNumbers() {
        // Only series episodes lacking a season or episode number are patched, and only for
        // accounts with Xtream credentials.
        val missing = watchProgressItems.filter { it.seriesId != null && (it.season == null || it.episodeNumber == null) }
        if (missing.isEmpty()) return
        val client = xtreamClient() ?: return
        var changed = false
        // One fetchSeriesInfo call per series; the filter above guarantees a non-null seriesId for
        // every row here.
        for ((seriesId, rows) in missing.groupBy { it.seriesId!! }) {
            val episodes = try {
                client.fetchSeriesInfo(seriesId).second
            } catch (t: CancellationException) {
                throw t
            } catch (_: Exception) {
                // mantém série sem número
                continue
            }
            val byId = episodes.associateBy { it.id }
            for (row in rows) {
                // Rows are matched to fetched episodes by episode id; rows with no match stay
                // unpatched.
                val ep = byId[row.id] ?: continue
                val patched = row.copy(season = ep.season, episodeNumber = ep.episodeNumber)
                cacheManager.upsertWatchProgress(patched, profileId)
                syncHooks.pushWatchProgress(patched, profileId)
                changed = true
            }
        }
        // The lists are reloaded from the cache once at the end, and only if some row changed.
        if (changed) refreshLocalLists()
    }

    // Séries
    fun seriesGroup(seriesId: String): SeriesGroup? =
        seriesGroups.firstOrNull { g -> g.variants.any { it.series.id == seriesId } }

    // VOD
    fun watchProgressFraction(contentId: String): Double? {
        // Returns null for no entry or a finished entry. Example: 1800 of 3600 seconds gives 0.5;
        // the result is clamped to the range 0.0 to 1.0.
        val p = watchProgressItems.firstOrNull { it.id == contentId } ?: return null
        if (!p.isInProgress) return null
        return (p.positionSeconds / p.durationSeconds).coerceIn(0.0, 1.0)
    }

    /** Fração de progresso de um filme considerando todas as variantes.
     * Usa a variante com maior avanço. */
    fun watchProgressFraction(group: VODGroup): Double? =
        group.variants.mapNotNull { watchProgressFraction(it.channel.id) }.maxOrNull()

    // Continuar assistindo (séries)
    /** Posição de retomada da série (entre todas as variantes do grupo). */
    fun seriesResumeItem(group: SeriesGroup): WatchProgress? {
        // Looks across every variant of the group and returns its most recently updated
        // in-progress entry.
        val ids = group.variants.map { it.series.id }.toSet()
        return watchProgressItems
            .filter { it.seriesId in ids && it.isInProgress }
            .maxByOrNull { it.updatedAt }
    }

    /** Prepara o [PlayerRequest] para tocar o episódio em andamento (ou o 1º). */
    suspend fun seriesPlayRequest(group: SeriesGroup, strings: Strings): PlayerRequest? {
        val progress = seriesResumeItem(group)
        // Plays the variant that holds the progress, falling back to the group's primary when
        // there is no progress or no variant matches it.
        val variant = group.variants.firstOrNull { it.series.id == progress?.seriesId } ?: group.primary
        val client = xtreamClient() ?: return null
        val episodes = try {
            // Episodes are ordered by season and then by episode number; a failed fetch yields no
            // request at all.
            client.fetchSeriesInfo(variant.series.id).second.sortedWith(compareBy({ it.season }, { it.episodeNumber }))
        } catch (t: CancellationException) {
            throw t
        } catch (_: Exception) {
            return null
        }
        // The other quality variants for the chosen variant's language are fetched too; a failed
        // fetch just drops that quality.
        val qualities = group.qualitiesOf(variant.language)
        // Episódios das variantes de outras qualidades, casados por temporada+episódio.
        val extrasBySeries = qualities.filter { it.id != variant.id }.mapNotNull { v ->
            try {
                v.id to client.fetchSeriesInfo(v.series.id).second
            } catch (t: CancellationException) {
                throw t
            } catch (_: Exception) {
                null
            }
        }.toMap()
        // For one episode, the chosen variant supplies the episode itself and every other quality
        // supplies its episode with the same season and number; fewer than two items means no
        // quality choice, so null is returned.
        val qualityFor: (Episode) -> List<QualityVariantItem>? = { ep ->
            val items = qualities.mapNotNull { v ->
                val peer = if (v.id == variant.id) ep else
                    extrasBySeries[v.id]?.firstOrNull { it.season == ep.season && it.episodeNumber == ep.episodeNumber }
                peer?.let { QualityVariantItem(it.id, it.streamURL, v.quality, v.qualityRank) }
            }
            if (items.size > 1) items else null
        }
        // Example: progress recorded on a 4K episode "e42" while the chosen variant is HD still
        // selects the HD episode whose 4K peer is "e42"; with no match the first episode is used,
        // and no episodes gives null.
        val episode = episodes.firstOrNull { ep ->
            when {
                ep.id == progress?.id -> true
                qualityFor(ep)?.any { it.contentId == progress?.id } == true -> true
                else -> false
            }
        } ?: episodes.firstOrNull() ?: return null
        return PlayerRequest.forEpisode(
            episodes = episodes, episode = episode, seriesTitle = group.title,
            profileId = profileId, posterURL = variant.series.coverURL, seriesId = episode.seriesId,
            strings = strings, qualities = qualityFor,
            resumePosition = { id -> cacheManager.resumePosition(id, profileId) },
        )
    }



    /**
     * Fetches short EPG for a single channel unless it is already cached or being fetched.
     * Only Xtream accounts provide short EPG.
     */
    fun loadShortEPG(channelId: String) {
        // Only Xtream accounts are fetched, and channels already cached or in flight are skipped;
        // fetchShortEPG checks both again when it runs.
        if (account.type == AccountType.Xtream && !epgInfoByChannelId.containsKey(channelId) &&
            channelId !in epgFetchInFlight
        ) {
            scope.launch { fetchShortEPG(channelId) }
        }
    }

    /**
     * Best-available EPG snapshot for a live group represented by [shown] (the variant the card
     * displays). Prefers the [shown] variant's own entry when it has a program, otherwise scans
     * every variant in the group for one with a program, and only then falls back to the bare
     * [shown] entry (or `null`).
     */
    fun liveGroupEPG(group: LiveChannelGroup, shown: LiveVariant): ChannelEPGInfo? {
        // Prefers the shown variant's own program, then any variant's program in group order, and
        // finally the shown entry even if it has no program.
        val direct = epgInfoByChannelId[shown.channel.id]
        if (hasProgram(direct)) return direct
        for (variant in group.variants) {
            val info = epgInfoByChannelId[variant.channel.id]
            if (info != null && hasProgram(info)) return info
        }
        return direct
    }

    /**
     * Fetches short EPG for the shown variant and up to 3 other variants of its group so
     * [liveGroupEPG] has data to fall back on. No-op when every one of them is already cached or
     * when the group already has a program.
     */
    fun loadShortEPG(group: LiveChannelGroup, shown: LiveVariant) {
        if (account.type != AccountType.Xtream) return
        // The displayed variant first, then its siblings, capped at four channels.
        val orderedChannels = buildList {
            add(shown)
            group.variants.asSequence().filter { it !== shown }.forEach { add(it) }
        }.take(MAX_EPG_FALLBACKS)
        if (orderedChannels.isEmpty()) return

        // A single uncached channel triggers a fetch of all of them, unless the group already has a program.
        for (v in orderedChannels) {
            // The loop stops at the first channel without an entry; if every channel is cached,
            // nothing is fetched.
            if (epgInfoByChannelId.containsKey(v.channel.id)) continue
            val existing = liveGroupEPG(group, shown)
            // A program already found anywhere in the group makes further fetches pointless.
            if (hasProgram(existing)) return
            // One parent coroutine starts a fetch per channel so they run concurrently;
            // fetchShortEPG skips channels already cached or in flight.
            scope.launch {
                for (variant in orderedChannels) {
                    launch { fetchShortEPG(variant.channel.id) }
                }
            }
            // break ensures the fetches are launched only once per call.
            break
        }
    }

    // =========================================================================
    // Short EPG fetch (Xtream) — single channel
    // Every completed fetch is cached, even when it found no program, so the UI knows to show a placeholder.
    // =========================================================================
    private suspend fun fetchShortEPG(channelId: String): ChannelEPGInfo? {
        epgInfoByChannelId[channelId]?.let { return it } // Already loaded — either has programs or not.
        val client = xtreamClient() ?: return null
        // add returns false when another coroutine already holds this channel, so concurrent
        // callers do not fetch twice.
        if (!epgFetchInFlight.add(channelId)) return null // Already in flight.
        val info = try {
            val programs = client.fetchShortEPG(channelId).sortedBy { it.start }
            val now = clock.now()
            // Example: programs 10:00–11:00 and 11:00–12:00 at 10:30 give the first as current and
            // the second as next; a gap at now leaves current null.
            val current = programs.firstOrNull { it.start <= now && now < it.end }
            val next = programs.firstOrNull { it.start > now }
            ChannelEPGInfo(current, next)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Network/parse failure — cache an empty entry so we do not retry endlessly.
            ChannelEPGInfo(current = null, next = null)
        } finally {
            // Cleared in finally so a failed or cancelled fetch can be started again.
            epgFetchInFlight.remove(channelId)
        }
        // The map is replaced rather than changed in place so its state holder sees a new value
        // and recomposes.
        epgInfoByChannelId = epgInfoByChannelId + (channelId to info)
        return info
    }

    // An entry counts as having a program when it has a current or a next program.
    private fun hasProgram(info: ChannelEPGInfo?): Boolean =
        info != null && (info.current != null || info.next != null)

    /**
     * Matches [query] (trimmed, case-insensitive) against live channels, live groups, VOD and
     * series titles on [computeDispatcher]. A newer search cancels the running one; an empty
     * query clears the results.
     */
    fun search(query: String) {
        searchJob?.cancel()
        // Example: "  News " becomes "news" and matches "BBC News HD" through its lowercased title
        // by substring.
        val needle = query.trim().lowercase(Locale.ROOT)
        if (needle.isEmpty()) {
            searchResults = GlobalSearchResults()
            return
        }
        // Each list is captured together with its lowercased twin at call time, so a catalog swap
        // during the search cannot misalign indices.
        val live = liveChannels to liveNameLowercased
        val groups = liveGroups to liveGroupTitleLowercased
        val vod = vodGroups to vodTitleLowercased
        val seriesSnapshot = seriesGroups to seriesTitleLowercased
        searchJob = scope.launch {
            val results = withContext(computeDispatcher) {
                fun <T> Pair<List<T>, List<String>>.matching(): List<T> =
                    first.filterIndexed { index, _ -> second.getOrNull(index)?.contains(needle) == true }
                GlobalSearchResults(live.matching(), vod.matching(), seriesSnapshot.matching(), groups.matching())
            }
            // withContext throws on return if this job was cancelled by a newer search, so a stale
            // result never overwrites a newer one.
            searchResults = results
        }
    }


    /**
     * The catalog lists after filtering, with their per-category lookups.
     */
    private class FilteredSnapshot(
        val live: List<Channel>,
        val liveGroups: List<LiveChannelGroup>,
        val liveGroupsByCategory: Map<String, List<LiveChannelGroup>>,
        val vod: List<VODGroup>,
        val series: List<SeriesGroup>,
        val recentVod: List<VODGroup>,
        val recentSeries: List<SeriesGroup>,
        val vodByCategory: Map<String, List<VODGroup>>,
        val seriesByCategory: Map<String, List<SeriesGroup>>,
    )
}
