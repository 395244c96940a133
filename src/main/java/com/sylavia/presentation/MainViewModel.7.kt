package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.catalog.CatalogMatcher
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.LiveChannelGrouper
import com.sylavia.core.catalog.LiveVariant
import com.sylavia.core.catalog.TMDBListItem
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.network.TMDBClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class MainViewModel(
    private val profileId: String,
    private val cacheManager: CacheManager,
    private val syncHooks: LibrarySyncHooks,
    private val tmdbLanguage: () -> String,
    private val libraryLimit: () -> Int,
    private val tmdbClientFactory: () -> TMDBClient,
    private val hubRailsSignature: MutableMap<ContentType, String>,
) {
    var libraryLimitReached: LibraryList? by mutableStateOf(null)

    suspend fun loadHubRails(type: ContentType) {
        if (type == ContentType.Live) return
        val listSize = when (type) {
            ContentType.Vod -> filteredVODGroups.size
            ContentType.Series -> filteredSeriesGroups.size
            ContentType.Live -> 0
        }
        if (listSize == 0) return
        // Skip reloading when catalog size and languages are unchanged and rails are already filled
        val signature = "${listSize}-${preferredLanguage ?: "*"}-${tmdbLanguage()}"
        // Rails that matched nothing count as not loaded, so an empty result is fetched again on
        // every call.
        if (hubRailsSignature[type] == signature && hasHubRails(type)) return
        loadingHubRails = true
        try {
            val tmdb = tmdbClientFactory()
            if (type == ContentType.Vod) {
                val groups = filteredVODGroups
                // Both requests run concurrently; if either fails, the other is cancelled and the
                // exception reaches the catch below.
                coroutineScope {
                    val trending = async { tmdb.trendingMovies() }
                    val topRated = async { tmdb.topRatedMovies() }
                    // Groups sharing a match key collapse to the last one in the list.
                    val index = groups.associateBy { CatalogMatcher.matchKey(it.title) }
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
            // Stored only after both rails are assigned, so a partial load never counts as up to
            // date.
            hubRailsSignature[type] = signature
        } catch (e: CancellationException) {
            // Rethrown so cancelling the caller propagates instead of being treated as a failure
            // that clears the rails.
            throw e
        } catch (e: Exception) {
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
            // Dropping the signature makes the next call retry even if the catalog and languages
            // are unchanged.
            hubRailsSignature.remove(type)
        } finally {
            // Runs on every exit path, including cancellation.
            loadingHubRails = false
        }
    }

    private fun hasHubRails(type: ContentType): Boolean = when (type) {
        ContentType.Vod -> hubTrendingVOD.isNotEmpty() || hubTopRatedVOD.isNotEmpty()
        ContentType.Series -> hubTrendingSeries.isNotEmpty() || hubTopRatedSeries.isNotEmpty()
        ContentType.Live -> true
    }

    internal fun <T> match(items: List<TMDBListItem>, index: Map<String, T>): List<T> {
        val seen = mutableSetOf<T>()
        val out = mutableListOf<T>()
        for (item in items) {
            val hit = index[CatalogMatcher.matchKey(item.title)] ?: continue
            if (seen.add(hit)) {
                out += hit
                // Caps each rail at 10 distinct catalog groups; several results matching the same
                // group count once.
                if (out.size >= 10) break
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
        // The ifEmpty fallbacks never leave the list empty, so first() below fails only when the
        // group has no variants.
        val languageOk = group.variants.filter { languageFilterAllows(liveChannelLanguage[it.channel.id]) }
            .ifEmpty { group.variants }
        val inCategory = languageOk.filter { v ->
            if (categoryId == null) true
            else v.channel.categoryId == categoryId
        }.ifEmpty { languageOk }
        // Priority is a favorite variant, then the saved version choice, then the grouper's
        // preferred order.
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
        toggleFavorite(group.variants.map { it.channel.id }, shown.channel.id)
    }

    fun isFavorite(ids: List<String>): Boolean =
        ids.isNotEmpty() && ids.any { it in favoriteIds }
    fun toggleFavorite(ids: List<String>, shownId: String) {
        // If any variant is already a favorite, all favorited variants are removed; otherwise only
        // the shown one is added. With ids [a, b] and b a favorite, only b is removed.
        val existing = ids.filter { it in favoriteIds }
        if (existing.isEmpty()) {
            toggleFavorite(shownId)
        } else {
            existing.forEach { toggleFavorite(it) }
        }
    }
    // Watchlist / favourites / continue watching
    fun toggleFavorite(id: String) {
        // The limit applies only to adding; removal is always allowed. At the limit nothing is
        // saved or pushed.
        if (id !in favoriteIds && favoriteIds.size >= libraryLimit()) {
            libraryLimitReached = LibraryList.Favorites
            return
        }
        favoriteIds = if (id in favoriteIds) favoriteIds - id else favoriteIds + id
        cacheManager.saveFavoriteIds(favoriteIds, profileId)
        syncHooks.pushFavorite(id, id in favoriteIds, profileId)
    }

    fun isFavorite(id: String): Boolean = id in favoriteIds

    fun isWatchLater(ids: List<String>): Boolean =
        ids.isNotEmpty() && ids.any { it in watchLaterIds }
    fun toggleWatchLater(ids: List<String>, shownId: String) {
        val existing = ids.filter { it in watchLaterIds }
        if (existing.isEmpty()) {
            toggleWatchLater(shownId)
        } else {
            existing.forEach { toggleWatchLater(it) }
        }
    }

    fun toggleWatchLater(id: String) {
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
        watchProgressItems = watchProgressItems.filterNot { it.id == id }
        cacheManager.removeWatchProgress(id, profileId)
        cacheManager.removeBookmark(id, profileId)
        syncHooks.deleteWatchProgress(id, profileId)
    }

    fun getContinueWatchingEntries(): List<WatchProgress> {
        val (series, movies) = watchProgressItems.partition { it.seriesId != null }
        val seriesLatest = series.groupBy { it.seriesId }.map { (_, episodes) ->
            episodes.filter { it.isInProgress }.maxByOrNull { it.updatedAt } ?: episodes.maxBy { it.updatedAt }
        }
        return (movies + seriesLatest).sortedByDescending { it.updatedAt }
    }

    fun removeSeriesWatchProgress(seriesId: String) {
        // filter returns a new list, so reassigning watchProgressItems during removal does not
        // affect this loop.
        watchProgressItems
            .filter { it.seriesId == seriesId }
            .forEach { removeWatchProgress(it.id) }
    }

}
