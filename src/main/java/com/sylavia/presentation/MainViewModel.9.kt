package com.sylavia.presentation

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.LiveVariant
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.Channel
import io.ktor.client.HttpClient
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

/**
 * Holds the catalog, EPG and search state for one account.
 */
class MainViewModel(
    private val account: Account,
    profileId: String,
    cacheManager: CacheManager,
    private val scope: CoroutineScope,
    httpClient: HttpClient,
    syncHooks: LibrarySyncHooks,
    refreshInterval: Duration,
    /** Where the search matching runs, off the caller's thread. */
    private val computeDispatcher: CoroutineDispatcher,
    /** Clock used to classify short-EPG programs as current or next. */
    private val clock: Clock,
    tmdbLanguage: () -> String,
    libraryLimit: () -> Int,
    tmdbClientFactory: () -> Any?,
) {
    private var searchJob: Job? = null

    private var liveGroupsByCategory: Map<String, List<LiveChannelGroup>> = emptyMap()

    /** Channel ids whose short EPG is currently being fetched. */
    private val epgFetchInFlight = mutableSetOf<String>()

    // Lowercased titles, index-aligned with the matching catalog lists, used by [search].
    private var liveNameLowercased: List<String> = emptyList()
    private var liveGroupTitleLowercased: List<String> = emptyList()
    private var vodTitleLowercased: List<String> = emptyList()
    private var seriesTitleLowercased: List<String> = emptyList()

    /**
     * Fetches short EPG for a single channel unless it is already cached or being fetched.
     * Only Xtream accounts provide short EPG.
     */
    fun loadShortEPG(channelId: String) {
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
        val direct = epgInfoByChannelId[shown.channel.id]
        if (getHasProgram(direct)) return direct
        for (variant in group.variants) {
            val info = epgInfoByChannelId[variant.channel.id]
            if (info != null && getHasProgram(info)) return info
        }
        // Returns the shown entry even without a program, or null when it was never fetched.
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
            // Compared by identity, so only the shown instance itself is skipped.
            group.variants.asSequence().filter { it !== shown }.forEach { add(it) }
        }.take(4)
        if (orderedChannels.isEmpty()) return

        // A single uncached channel triggers a fetch of all of them, unless the group already has a program.
        for (v in orderedChannels) {
            if (epgInfoByChannelId.containsKey(v.channel.id)) continue
            // The group check runs only once an uncached channel is found.
            val existing = liveGroupEPG(group, shown)
            if (getHasProgram(existing)) return
            scope.launch {
                for (variant in orderedChannels) {
                    // Each channel is fetched in its own child coroutine, in parallel; cached or
                    // in-flight ids return early inside fetchShortEPG.
                    launch { fetchShortEPG(variant.channel.id) }
                }
            }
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
        // add returns false when the id is already present, so two overlapping calls for one
        // channel start only one network fetch.
        if (!epgFetchInFlight.add(channelId)) return null // Already in flight.
        val info = try {
            val programs = client.fetchShortEPG(channelId).sortedBy { it.start }
            val now = clock.now()
            // Start is inclusive and end exclusive: a 10:00–11:00 program is not current at
            // exactly 11:00.
            val current = programs.firstOrNull { it.start <= now && now < it.end }
            // Programs are sorted by start, so this is the earliest program starting after now.
            val next = programs.firstOrNull { it.start > now }
            ChannelEPGInfo(current, next)
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than cached, so a cancelled fetch never stores an
            // empty entry.
            throw e
        } catch (e: Exception) {
            // Network/parse failure — cache an empty entry so we do not retry endlessly.
            ChannelEPGInfo(current = null, next = null)
        } finally {
            // Runs on success, failure and cancellation, so a cancelled fetch leaves the channel
            // free to be fetched again.
            epgFetchInFlight.remove(channelId)
        }
        // The map is replaced rather than mutated.
        epgInfoByChannelId = epgInfoByChannelId + (channelId to info)
        return info
    }

    private fun getHasProgram(info: ChannelEPGInfo?): Boolean =
        info != null && (info.current != null || info.next != null)

    /**
     * Matches [query] (trimmed, case-insensitive) against live channels, live groups, VOD and
     * series titles on [computeDispatcher]. A newer search cancels the running one; an empty
     * query clears the results.
     */
    fun search(query: String) {
        searchJob?.cancel()
        // Locale.ROOT keeps lowercasing the same whatever the device locale.
        val needle = query.trim().lowercase(Locale.ROOT)
        if (needle.isEmpty()) {
            searchResults = GlobalSearchResults()
            return
        }
        // The lists are paired on the calling thread, so matching on the dispatcher sees one
        // consistent catalog even if the fields are reassigned meanwhile.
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
            // Runs after matching and only if this search was not cancelled by a newer one.
            searchResults = results
        }
    }

    companion object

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
