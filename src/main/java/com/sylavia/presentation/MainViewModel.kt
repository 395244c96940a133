package com.sylavia.presentation

import androidx.compose.runtime.mutableStateOf
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.PlaylistDigest
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Account
import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.Series
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.network.TMDBClient
import com.sylavia.presentation.i18n.LoadingStage
import io.ktor.client.HttpClient
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * Owns the loaded playlist, the active sidebar selection, favorites, and the
 * cache/refresh lifecycle. Models are observable so Compose recomposes on change.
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

    // Each getter reads its state's value, so a composable that reads it recomposes only when a
    // new value is assigned to the private state.
    private val _categories = mutableStateOf<List<Category>>(emptyList())
    val categories: List<Category> get() = _categories.value

    private val _liveChannels = mutableStateOf<List<Channel>>(emptyList())
    val liveChannels: List<Channel> get() = _liveChannels.value

    private val _vodChannels = mutableStateOf<List<Channel>>(emptyList())
    val vodChannels: List<Channel> get() = _vodChannels.value

    private val _series = mutableStateOf<List<Series>>(emptyList())
    val series: List<Series> get() = _series.value

    private val _vodGroups = mutableStateOf<List<VODGroup>>(emptyList())
    val vodGroups: List<VODGroup> get() = _vodGroups.value

    private val _seriesGroups = mutableStateOf<List<SeriesGroup>>(emptyList())
    val seriesGroups: List<SeriesGroup> get() = _seriesGroups.value

    private val _availableLanguages = mutableStateOf<List<String>>(emptyList())
    val availableLanguages: List<String> get() = _availableLanguages.value

    private val _liveChannelLanguage = mutableStateOf<Map<String, String>>(emptyMap())
    val liveChannelLanguage: Map<String, String> get() = _liveChannelLanguage.value

    private val _liveGroups = mutableStateOf<List<LiveChannelGroup>>(emptyList())
    val liveGroups: List<LiveChannelGroup> get() = _liveGroups.value

    private val _liveVersionChoices = mutableStateOf<Map<String, String>>(emptyMap())
    val liveVersionChoices: Map<String, String> get() = _liveVersionChoices.value

    private val _preferredLanguage = mutableStateOf<String?>(null)
    var preferredLanguage: String?
        get() = _preferredLanguage.value
        set(value) {
            // Returning early on an unchanged value skips both the cache write and a needless
            // recompute of the filtered catalog.
            if (value == _preferredLanguage.value) return
            _preferredLanguage.value = value
            cacheManager.savePreferredLanguage(value)
            // The recompute runs later on scope, so the filtered lists still hold the old
            // language's results when this setter returns.
            scope.launch { recomputeFilteredCatalog() }
        }

    private val _filteredLiveChannels = mutableStateOf<List<Channel>>(emptyList())
    val filteredLiveChannels: List<Channel> get() = _filteredLiveChannels.value

    private val _filteredLiveGroups = mutableStateOf<List<LiveChannelGroup>>(emptyList())
    val filteredLiveGroups: List<LiveChannelGroup> get() = _filteredLiveGroups.value

    // A plain field, not observable state: changing it alone never recomposes anything; only the
    // filtered state lists do.
    private var liveGroupsByCategory: Map<String, List<LiveChannelGroup>> = emptyMap()

    private val _filteredVODGroups = mutableStateOf<List<VODGroup>>(emptyList())
    val filteredVODGroups: List<VODGroup> get() = _filteredVODGroups.value

    private val _filteredSeriesGroups = mutableStateOf<List<SeriesGroup>>(emptyList())
    val filteredSeriesGroups: List<SeriesGroup> get() = _filteredSeriesGroups.value

    private val _recentVODGroups = mutableStateOf<List<VODGroup>>(emptyList())
    val recentVODGroups: List<VODGroup> get() = _recentVODGroups.value

    private val _recentSeriesGroups = mutableStateOf<List<SeriesGroup>>(emptyList())
    val recentSeriesGroups: List<SeriesGroup> get() = _recentSeriesGroups.value

    // Like liveGroupsByCategory, these maps are plain fields and do not trigger recomposition.
    private var vodGroupsByCategory: Map<String, List<VODGroup>> = emptyMap()
    private var seriesGroupsByCategory: Map<String, List<SeriesGroup>> = emptyMap()

    // The User-Agent for this profile's playlist; every change is saved to the cache.
    private val _userAgent = mutableStateOf<String?>(null)
    var userAgent: String?
        get() = _userAgent.value
        set(value) {
            // Unlike preferredLanguage there is no equality check, so assigning the same value
            // still writes it to the cache.
            _userAgent.value = value
            cacheManager.saveUserAgent(value)
        }

    private val _favoriteIds = mutableStateOf<Set<String>>(emptySet())
    val favoriteIds: Set<String> get() = _favoriteIds.value

    private val _watchProgressItems = mutableStateOf<List<WatchProgress>>(emptyList())
    val watchProgressItems: List<WatchProgress> get() = _watchProgressItems.value

    private val _watchLaterIds = mutableStateOf<Set<String>>(emptySet())
    val watchLaterIds: Set<String> get() = _watchLaterIds.value

    // The sidebar starts on all Live content before any playlist is loaded.
    private val _selection = mutableStateOf<SidebarSelection>(SidebarSelection.AllOfType(ContentType.Live))
    var selection: SidebarSelection
        get() = _selection.value
        set(value) { _selection.value = value }

    private val _isRefreshing = mutableStateOf(false)
    val isRefreshing: Boolean get() = _isRefreshing.value

    private val _loadingProgress = mutableStateOf(0.0)
    val loadingProgress: Double get() = _loadingProgress.value

    private val _loadingStage = mutableStateOf<LoadingStage?>(null)
    val loadingStage: LoadingStage? get() = _loadingStage.value

    /**
     * True while the catalog is loading; starts out true.
     */
    private val _isLoadingCatalog = mutableStateOf(true)
    val isLoadingCatalog: Boolean get() = _isLoadingCatalog.value

    /**
     * True once content has been loaded; starts out false.
     */
    private val _hasLoadedContent = mutableStateOf(false)
    val hasLoadedContent: Boolean get() = _hasLoadedContent.value

    private val _error = mutableStateOf<String?>(null)
    val error: String? get() = _error.value

    /**
     * Whether the account's library limit has been reached; `null` until known.
     */
    private val _libraryLimitReached = mutableStateOf<Boolean?>(null)
    val libraryLimitReached: Boolean? get() = _libraryLimitReached.value
    /**
     * EPG info per channel id; [epgFetchInFlight] tracks the fetches in progress.
     */
    private val _epgInfoByChannelId = mutableStateOf<Map<String, Any>>(emptyMap())
    val epgInfoByChannelId: Map<String, Any> get() = _epgInfoByChannelId.value
    // ── Global search ──────────────────────────────────────────────────────

    private val _searchResults = mutableStateOf(GlobalSearchResults())
    val searchResults: GlobalSearchResults get() = _searchResults.value
    private var searchJob: Job? = null
    // Public plain fields, not state: assigning them does not recompose, and the map is only ready
    // once its Deferred completes.
    var seriesMatchIndex: Pair<List<SeriesGroup>, Deferred<Map<String, SeriesGroup>>>? = null

    var vodMatchIndex: Pair<List<VODGroup>, Deferred<Map<String, VODGroup>>>? = null

    private val _hubTrendingVOD = mutableStateOf<List<VODGroup>>(emptyList())
    val hubTrendingVOD: List<VODGroup> get() = _hubTrendingVOD.value

    private val _hubTopRatedVOD = mutableStateOf<List<VODGroup>>(emptyList())
    val hubTopRatedVOD: List<VODGroup> get() = _hubTopRatedVOD.value

    private val _hubTrendingSeries = mutableStateOf<List<SeriesGroup>>(emptyList())
    val hubTrendingSeries: List<SeriesGroup> get() = _hubTrendingSeries.value

    private val _hubTopRatedSeries = mutableStateOf<List<SeriesGroup>>(emptyList())
    val hubTopRatedSeries: List<SeriesGroup> get() = _hubTopRatedSeries.value

    private val _isLoadingHubRails = mutableStateOf(false)
    val isLoadingHubRails: Boolean get() = _isLoadingHubRails.value

    private val hubRailsSignature: MutableMap<ContentType, String> = mutableMapOf()
    // Computed once from the constructor's account, which never changes, so it stays fixed for
    // this view model's lifetime.
    private val accountSignature: String = PlaylistDigest.accountSignature(account)
    // A plain mutable set, not observable state, so adding or removing ids never recomposes.
    private val epgFetchInFlight: MutableSet<String> = mutableSetOf()

    // Lowercased titles used for searching.
    private var liveNameLowercased: List<String> = emptyList()
    private var liveGroupTitleLowercased: List<String> = emptyList()
    private var vodTitleLowercased: List<String> = emptyList()
    private var seriesTitleLowercased: List<String> = emptyList()

    // Per-category language sets for each content type; plain fields like the other lookup maps.
    private var liveCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var vodCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var seriesCategoryLanguages: Map<String, Set<String>> = emptyMap()

    companion object {
        // MAX_SEARCH_RESULTS, HUB_RAIL_LIMIT and MAX_EPG_FALLBACKS are counts; HUB_RAIL_LIMIT
        // alone is public.
        private const val MAX_SEARCH_RESULTS = 60
        private const val CACHED_PLAYLIST_SHARE = 0.45
        private const val NETWORK_SHARE = 0.6
        const val HUB_RAIL_LIMIT = 10
        private const val MAX_EPG_FALLBACKS = 4
    }
}
