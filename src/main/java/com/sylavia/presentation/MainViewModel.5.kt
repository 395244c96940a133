package com.sylavia.presentation

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.DerivedCatalog
import com.sylavia.core.cache.DerivedCatalogCache
import com.sylavia.core.cache.PlaylistCache
import com.sylavia.core.catalog.ContentGrouper
import com.sylavia.core.catalog.LanguageResolver
import com.sylavia.core.catalog.LanguageTagParser
import com.sylavia.presentation.i18n.LoadingStage
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

class MainViewModel(
    private val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    private val computeDispatcher: CoroutineDispatcher,
    private val clock: Clock,
    private val accountSignature: String,
) {
    private var liveNameLowercased: List<String> = emptyList()
    private var liveGroupTitleLowercased: List<String> = emptyList()
    private var vodTitleLowercased: List<String> = emptyList()
    private var seriesTitleLowercased: List<String> = emptyList()
    private var liveCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var vodCategoryLanguages: Map<String, Set<String>> = emptyMap()
    private var seriesCategoryLanguages: Map<String, Set<String>> = emptyMap()

    companion object

    /**
     * Loads the catalog in stages and reports progress from progressStart up to 1.0. No view state
     * is assigned until every step has finished, so if a step throws, the previous catalog stays
     * in place.
     */
    private suspend fun apply(playlist: PlaylistCache, progressStart: Double) {
        setLoadingStage(LoadingStage.ReadingCache)
        // The preferred language is read once here, so a change made during this load does not
        // affect this pass.
        val preferred = preferredLanguage
        val finalizingAt = 0.95
        val contentHash = playlist.contentHash
            ?: withContext(computeDispatcher) { playlist.computeContentHash() }

        // Try the persisted derived catalog first; its load progress maps onto [progressStart, finalizingAt].
        val cached = withContext(computeDispatcher) {
            cacheManager.loadDerivedCatalog(accountSignature, contentHash) { fraction ->
                setLoadingProgress(progressStart + fraction * (finalizingAt - progressStart))
            }?.expand(playlist)
        }

        // On a cache miss, progress jumps to the midpoint of the range. With progressStart 0.3 it
        // is set to 0.3 + (0.95 - 0.3) / 2 = 0.625.
        val derived = cached ?: run {
            setLoadingStage(LoadingStage.PreparingCatalog)
            setLoadingProgress(progressStart + (finalizingAt - progressStart) / 2)
            val computed = withContext(computeDispatcher) { computeDerived(playlist) }
            // Persist in the background so the next load can skip the computation.
            scope.launch(computeDispatcher) {
                cacheManager.saveDerivedCatalog(
                    DerivedCatalogCache.of(computed, playlist, accountSignature, contentHash, clock.now())
                )
            }
            computed
        }

        setLoadingStage(LoadingStage.Finalizing)
        setLoadingProgress(finalizingAt)
        // Live groups are rebuilt on every load rather than taken from the derived catalog, which
        // is why their lowercased titles are computed below.
        val groups = withContext(computeDispatcher) {
            ContentGrouper.groupLive(derived.liveChannels, playlist.categories)
        }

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

        // Assigned together after all work is done, so the lowercased lists stay index-aligned
        // with the collections they were built from.
        categories = playlist.categories
        liveChannels = derived.liveChannels
        vodChannels = playlist.vodChannels
        series = playlist.series
        vodGroups = derived.vodGroups
        seriesGroups = derived.seriesGroups
        liveChannelLanguage = derived.liveChannelLanguage
        liveGroups = groups
        liveGroupTitleLowercased = groups.map { it.title.lowercase(Locale.ROOT) }
        availableLanguages = derived.availableLanguages
        liveNameLowercased = derived.liveNameLowercased
        vodTitleLowercased = derived.vodTitleLowercased
        seriesTitleLowercased = derived.seriesTitleLowercased
        liveCategoryLanguages = derived.liveCategoryLanguages
        vodCategoryLanguages = derived.vodCategoryLanguages
        seriesCategoryLanguages = derived.seriesCategoryLanguages
        applyFilteredSnapshot(filtered)
        // This is set only after the filtered snapshot has been applied.
        hasLoadedContent = true
        setLoadingProgress(1.0)
    }

    private fun computeDerived(playlist: PlaylistCache): DerivedCatalog {
        val categoryLanguages = LanguageResolver.categoryFilterLanguages(playlist.categories)
        val vodGroups = ContentGrouper.groupVOD(playlist.vodChannels, categoryLanguages)
        val seriesGroups = ContentGrouper.groupSeries(playlist.series, categoryLanguages)

        // Channels whose language cannot be resolved are left out of this map, and later steps
        // treat them as having no language.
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
            languages.addAll(computeDerivedSplit(language))
        }
        for (group in vodGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    languages.addAll(computeDerivedSplit(filterLanguage))
                }
            }
        }
        for (group in seriesGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    languages.addAll(computeDerivedSplit(filterLanguage))
                }
            }
        }

        // Languages present per category, per content type.
        val liveByCategory = mutableMapOf<String, MutableSet<String>>()
        // A category gets an entry only if at least one item in it has a language. Categories with
        // none are absent from the map rather than mapped to an empty set.
        for (channel in playlist.liveChannels) {
            val language = liveLanguage[channel.id]
            if (language != null) {
                liveByCategory.getOrPut(channel.categoryId) { mutableSetOf() }
                    .addAll(computeDerivedSplit(language))
            }
        }
        val vodByCategory = mutableMapOf<String, MutableSet<String>>()
        for (group in vodGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    vodByCategory.getOrPut(variant.channel.categoryId) { mutableSetOf() }
                        .addAll(computeDerivedSplit(filterLanguage))
                }
            }
        }
        val seriesByCategory = mutableMapOf<String, MutableSet<String>>()
        for (group in seriesGroups) {
            for (variant in group.variants) {
                val filterLanguage = variant.filterLanguage
                if (filterLanguage != null) {
                    seriesByCategory.getOrPut(variant.series.categoryId) { mutableSetOf() }
                        .addAll(computeDerivedSplit(filterLanguage))
                }
            }
        }

        // Arguments are positional and must follow the constructor order. Locale.ROOT keeps
        // lowercasing independent of the device locale, for example the Turkish dotted and dotless
        // i.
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
}
