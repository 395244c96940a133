package com.sylavia.presentation

import com.sylavia.core.catalog.CatalogMatcher
import com.sylavia.core.catalog.LanguageResolver
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Channel
import com.sylavia.core.model.ContentType
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class MainViewModel(initiallyLoggedIn: Boolean = false) {

    companion object

    /**
     * The list is kept beside the deferred index so preparedIndex can tell which list the index
     * belongs to.
     */
    internal var seriesMatchIndex: Pair<List<SeriesGroup>, Deferred<Map<String, SeriesGroup>>>? = null
    internal var vodMatchIndex: Pair<List<VODGroup>, Deferred<Map<String, VODGroup>>>? = null

    private val scope: CoroutineScope = MainScope()
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default

    private var liveGroupsByCategory: Map<String, List<LiveChannelGroup>> = emptyMap()
    private var vodGroupsByCategory: Map<String, List<VODGroup>> = emptyMap()
    private var seriesGroupsByCategory: Map<String, List<SeriesGroup>> = emptyMap()
    private val hubRailsSignature = mutableMapOf<ContentType, String>()

    /**
     * "a/b" gives ["a", "b"]. Without a '/', the result is a one-element list.
     */
    private fun computeDerivedSplit(tmdbId: String): List<String> = tmdbId.split('/')

    /**
     * Recomputes the language-filtered catalog on the compute dispatcher and
     * applies the resulting snapshot.
     */
    @Suppress("NestedBlockDepth", "LongParameterList")
    private suspend fun recomputeFilteredCatalog() {
        // The filtering runs off the caller's dispatcher, and the snapshot is applied after
        // returning to it.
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
        // A channel missing from the language map is checked with a null language.
        val filteredLive = live.filter { filteredCatalogAllows(liveLanguage[it.id], preferred) }
        val filteredLiveGroups = liveGroups.filter { g ->
            g.variants.any { filteredCatalogAllows(liveLanguage[it.channel.id], preferred) }
        }
        // Only a group's allowed variants contribute categories, and distinct lists a group once
        // per category. Variants in A, A and B give A to [g] and B to [g].
        val liveByCategory = filteredLiveGroups
            .flatMap { g ->
                g.variants
                    .filter { filteredCatalogAllows(liveLanguage[it.channel.id], preferred) }
                    .map { it.channel.categoryId }
                    .distinct()
                    .map { it to g }
            }
            .groupBy({ it.first }, { it.second })
        val filteredVod = vod.filter { it.variants.any { v -> filteredCatalogAllows(v.filterLanguage, preferred) } }
        val filteredSeries = series.filter {
            it.variants.any { v -> filteredCatalogAllows(v.filterLanguage, preferred) }
        }
        // Hub rails: the most recently added groups of the filtered catalogs.
        val recentVod = filteredVod.mapNotNull { g ->
            g.variants.mapNotNull { it.channel.addedAt }.maxOrNull()?.let { g to it }
        }.sortedByDescending { it.second }.take(10).map { it.first }
        // Groups with no addedAt on any variant are left out. Each group ranks by its newest
        // variant, and the stable sort keeps input order on ties.
        val recentSeries = filteredSeries.mapNotNull { g ->
            g.variants.mapNotNull { it.series.addedAt }.maxOrNull()?.let { g to it }
        }.sortedByDescending { it.second }.take(10).map { it.first }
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

    private fun applyFilteredSnapshot(snapshot: FilteredSnapshot) {
        setFilteredLiveChannels(snapshot.live)
        setFilteredLiveGroups(snapshot.liveGroups)
        liveGroupsByCategory = snapshot.liveGroupsByCategory
        setFilteredVODGroups(snapshot.vod)
        setFilteredSeriesGroups(snapshot.series)
        setRecentVODGroups(snapshot.recentVod)
        setRecentSeriesGroups(snapshot.recentSeries)
        vodGroupsByCategory = snapshot.vodByCategory
        seriesGroupsByCategory = snapshot.seriesByCategory
        // Emptied on every snapshot, so no signature outlives the catalog it came from.
        hubRailsSignature.clear()
        // Warm the title match indexes on the compute dispatcher for the new
        // vod/series lists (pure function of the list -> safe off main).
        vodMatchIndex?.second?.cancel()
        seriesMatchIndex?.second?.cancel()
        // An empty list leaves the index null, so preparedIndex builds directly.
        vodMatchIndex = snapshot.vod.takeIf { it.isNotEmpty() }?.let { list ->
            list to scope.async(computeDispatcher) { matchIndex(list) }
        }
        seriesMatchIndex = snapshot.series.takeIf { it.isNotEmpty() }?.let { list ->
            list to scope.async(computeDispatcher) { seriesMatchIndex(list) }
        }
    }

    /** Title index over the given VOD groups, built by [CatalogMatcher]. */
    internal fun matchIndex(list: List<VODGroup>): Map<String, VODGroup> =
        CatalogMatcher.buildIndex(list.map { it.title to it }, CatalogMatcher::matchIndexKey)


    // Series equivalent.
    internal fun seriesMatchIndex(list: List<SeriesGroup>): Map<String, SeriesGroup> =
        CatalogMatcher.buildIndex(list.map { it.title to it }, CatalogMatcher::matchIndexKey)

    /** Resolve the index: use the already-launched one when it belongs to [list], else build it on the compute dispatcher. */
    internal suspend fun <T> preparedIndex(
        prepared: Pair<List<T>, Deferred<Map<String, T>>>?,
        list: List<T>,
        build: (List<T>) -> Map<String, T>,
    ): Map<String, T> {
        // Reuse the launched index only when it was built for this exact list instance, compared
        // by identity, and its build has not been cancelled.
        val live = prepared?.takeIf { it.first === list && !it.second.isCancelled }?.second
        if (live != null) {
            // If awaiting fails, fall through and rebuild. A cancellation is rethrown only when
            // the calling coroutine itself is no longer active, so a deferred cancelled by a newer
            // snapshot still yields an index.
            runCatching { return live.await() }
                .onFailure { if (it is CancellationException && !coroutineContext.isActive) throw it }
        }
        // The fallback result is returned but not stored in the prepared pair.
        return withContext(computeDispatcher) { build(list) }
    }
}
