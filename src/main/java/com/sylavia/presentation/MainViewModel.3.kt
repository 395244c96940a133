package com.sylavia.presentation

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.PlaylistCache
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.ContentType
import com.sylavia.presentation.i18n.CatalogError
import com.sylavia.presentation.i18n.LoadingStage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel(
    private val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    private val computeDispatcher: CoroutineDispatcher,
    private val account: Account
) {
    private var searchJob: Job? = null

    private var liveGroupsByCategory: Map<String, List<LiveChannelGroup>> = emptyMap()
    private var vodGroupsByCategory: Map<String, List<VODGroup>> = emptyMap()
    private var seriesGroupsByCategory: Map<String, List<SeriesGroup>> = emptyMap()
    private val hubRailsSignature: MutableMap<ContentType, String> = mutableMapOf()
    private var liveNameLowercased: List<String> = emptyList()
    private var liveGroupTitleLowercased: List<String> = emptyList()
    private var vodTitleLowercased: List<String> = emptyList()
    private var seriesTitleLowercased: List<String> = emptyList()
    private var liveCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var vodCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var seriesCategoryLanguages: Map<String, Set<String>> = emptyMap()


    /**
     * Fetches the playlist for the current account, applies it and saves it to the cache.
     * Failures other than cancellation are reported as [CatalogError.RefreshFailed].
     */

    suspend fun refresh() {
        setRefreshing(true)
        setLoadingProgress(0.0)
        // Xtream accounts start at the server-connection stage; M3U accounts start by downloading.
        setLoadingStage(if (account.type == AccountType.Xtream) LoadingStage.ConnectingToServer else LoadingStage.DownloadingPlaylist)
        setError(null)
        try {
            val playlist = fetchPlaylist()
            // Progress for a fresh fetch starts at 0.6; the cache fallback starts at 0.45.
            apply(playlist, progressStart = 0.6)
            val savePlaylist = playlist
            withContext(this@MainViewModel.computeDispatcher) {

                // Runs only after apply returns, so a playlist that fails to apply is never
                // written to the cache. A failed save is still reported as RefreshFailed, though
                // the catalog is already applied.
                cacheManager.savePlaylist(savePlaylist)
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate to the caller.
            throw e
        } catch (e: Exception) {
            setError(CatalogError.RefreshFailed)
        } finally {
            // Cleared on success, failure and cancellation alike.
            setRefreshing(false)
        }
    }

    suspend fun reloadCatalogFromScratch() {
        setLoadingCatalog(true)
        // Reset before the refresh so the check after it only sees content loaded by this refresh,
        // not by an earlier one.
        setHasLoadedContent(false)
        // Cleared up front so no earlier catalog is left showing when both the refresh and the
        // cache fallback yield nothing.
        clearCatalog()
        try {

            refresh()
            // Only fall back to the cached playlist when the refresh loaded nothing.
            if (getHasLoadedContent()) {
                return
            }

            val cachePlaylist = withContext(this@MainViewModel.computeDispatcher) {
                normalizedCachedPlaylist()
            } ?: return
            apply(cachePlaylist, progressStart = 0.45)
        } finally {
            // Runs on every exit, including the early returns and cancellation.
            setLoadingCatalog(false)
        }
    }

    /**
     * Wipes all in-memory catalog state.
     */
    private fun clearCatalog() {
        // Cancel any running search.
        searchJob?.cancel()
        setSearchResults(GlobalSearchResults())

        // Catalog source data.
        setCategories(emptyList())
        setLiveChannels(emptyList())
        setVodChannels(emptyList())
        setSeries(emptyList())
        setVodGroups(emptyList())
        setSeriesGroups(emptyList())
        setLiveChannelLanguage(emptyMap())

        // Derived state.
        setLiveGroups(emptyList())
        liveNameLowercased = emptyList()
        liveGroupTitleLowercased = emptyList()
        vodTitleLowercased = emptyList()
        seriesTitleLowercased = emptyList()
        liveCategoryLanguages = emptyMap()
        vodCategoryLanguages = emptyMap()
        seriesCategoryLanguages = emptyMap()

        // Filtered snapshots, grouped views and hub rails.
        setFilteredLiveChannels(emptyList())
        setFilteredLiveGroups(emptyList())
        liveGroupsByCategory = emptyMap()
        setFilteredVODGroups(emptyList())
        setFilteredSeriesGroups(emptyList())
        setRecentVODGroups(emptyList())
        setRecentSeriesGroups(emptyList())
        vodGroupsByCategory = emptyMap()
        seriesGroupsByCategory = emptyMap()
        setHubTrendingVOD(emptyList())
        setHubTopRatedVOD(emptyList())
        setHubTrendingSeries(emptyList())
        setHubTopRatedSeries(emptyList())
        hubRailsSignature.clear()
    }

    private suspend fun fetchPlaylist(): PlaylistCache {
        // A when used as a value must cover every AccountType, so a new account type fails to
        // compile until a branch is added here.
        return when (account.type) {
            AccountType.Xtream -> fetchXtreamPlaylist()
            AccountType.M3U -> fetchM3UPlaylist()
        }
    }

}
