package com.sylavia.presentation

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Episode
import com.sylavia.core.model.WatchProgress
import com.sylavia.presentation.i18n.Strings
import java.util.concurrent.CancellationException

class MainViewModel private constructor(
    private val cacheManager: CacheManager,
    private val profileId: String,
    private val syncHooks: LibrarySyncHooks,
) {
    suspend fun fillMissingEpisodeNumbers() {
        // Only series rows lacking a season or episode number need patching.
        val missing = getWatchProgressItems().filter { it.seriesId != null && (it.season == null || it.episodeNumber == null) }
        if (missing.isEmpty()) return
        val client = xtreamClient() ?: return
        var changed = false
        // One fetch per series covers all its rows; the filter above guarantees seriesId is
        // non-null.
        for ((seriesId, rows) in missing.groupBy { it.seriesId!! }) {
            val episodes = try {
                client.fetchSeriesInfo(seriesId).second
            } catch (t: CancellationException) {
                // Rethrown so coroutine cancellation is not swallowed by the generic catch below.
                throw t
            } catch (_: Exception) {
                // mantém série sem número
                continue
            }
            val byId = episodes.associateBy { it.id }
            for (row in rows) {
                // Rows whose id is not among the fetched episodes stay unpatched.
                val ep = byId[row.id] ?: continue
                val patched = row.copy(season = ep.season, episodeNumber = ep.episodeNumber)
                cacheManager.upsertWatchProgress(patched, profileId)
                syncHooks.pushWatchProgress(patched, profileId)
                changed = true
            }
        }
        // Lists are reloaded once after all writes, and only if a row was patched.
        if (changed) refreshLocalLists()
    }

    // Séries
    fun seriesGroup(seriesId: String): SeriesGroup? =
        getSeriesGroups().firstOrNull { g -> g.variants.any { it.series.id == seriesId } }

    // VOD
    fun watchProgressFraction(contentId: String): Double? {
        val p = getWatchProgressItems().firstOrNull { it.id == contentId } ?: return null
        if (!p.isInProgress()) return null
        // Clamped so a position past the duration still reads as 1.0; e.g. 300 of 1200 seconds
        // gives 0.25.
        return (p.positionSeconds / p.durationSeconds).coerceIn(0.0, 1.0)
    }

    /** Fração de progresso de um filme considerando todas as variantes.
     * Usa a variante com maior avanço. */
    fun watchProgressFraction(group: VODGroup): Double? =
        group.variants.mapNotNull { watchProgressFraction(it.channel.id) }.maxOrNull()

    // Continuar assistindo (séries)
    /** Posição de retomada da série (entre todas as variantes do grupo). */
    fun seriesResumeItem(group: SeriesGroup): WatchProgress? {
        val ids = group.variants.map { it.series.id }.toSet()
        return getWatchProgressItems()
            .filter { it.seriesId in ids && it.isInProgress() }
            .maxByOrNull { it.updatedAt }
    }

    /** Prepara o [PlayerRequest] para tocar o episódio em andamento (ou o 1º). */
    suspend fun seriesPlayRequest(group: SeriesGroup, strings: Strings): PlayerRequest? {
        val progress = seriesResumeItem(group)
        // Falls back to the primary variant when there is no progress or its series is not in this
        // group.
        val sis = group.variants.firstOrNull { it.series.id == progress?.seriesId } ?: group.primary
        val client = xtreamClient() ?: return null
        val episodes = try {
            // Sorted by season then episode, so the fallback below picks the earliest episode.
            client.fetchSeriesInfo(sis.series.id).second.sortedWith(compareBy({ it.season }, { it.episodeNumber }))
        } catch (t: CancellationException) {
            throw t
        } catch (_: Exception) {
            return null
        }
        val qualities = group.qualitiesOf(sis.language)
        // Episódios das variantes de outras qualidades, casados por temporada+episódio.
        val extrasBySeries = qualities.filter { it.id != sis.id }.mapNotNull { v ->
            try {
                // A variant whose fetch fails is dropped, so that quality is simply not offered.
                v.id to client.fetchSeriesInfo(v.series.id).second
            } catch (t: CancellationException) {
                throw t
            } catch (_: Exception) {
                null
            }
        }.toMap()
        val qualityFor: (Episode) -> List<QualityVariantItem>? = { ep ->
            val items = qualities.mapNotNull { v ->
                val peer = if (v.id == sis.id) ep else
                    extrasBySeries[v.id]?.firstOrNull { it.season == ep.season && it.episodeNumber == ep.episodeNumber }
                peer?.let { QualityVariantItem(it.id, it.streamURL, v.quality, v.qualityRank) }
            }
            if (items.size > 1) items else null
        }
        val episode = episodes.firstOrNull { ep ->
            when {
                ep.id == progress?.id -> true
                // Progress may be stored under another quality's episode id, so peers are matched
                // too.
                qualityFor(ep)?.any { it.contentId == progress?.id } == true -> true
                else -> false
            }
        } ?: episodes.firstOrNull() ?: return null
        return PlayerRequest.forEpisode(
            seasonEpisodes = episodes, episode = episode, title = group.title,
            profileId = profileId, artURL = sis.series.coverURL, seriesId = episode.seriesId,
            strings = strings, qualityFor = qualityFor,
            resumeProvider = { id -> cacheManager.resumePosition(id, profileId) },
        )
    }
}
