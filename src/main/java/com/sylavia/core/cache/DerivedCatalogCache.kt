package com.sylavia.core.cache

import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.SeriesVariant
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.catalog.VODVariant
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The stored form of a [DerivedCatalog], valid for the playlist of [accountSignature] whose
 * content hash is [contentHash]. Group variants are kept as indexes into that playlist's VOD
 * channels or series, and live channels are the playlist's own, so [expand] rebuilds the catalog
 * from the same playlist.
 */
@Serializable
class DerivedCatalogCache(
    val accountSignature: String,
    val contentHash: String,
    val savedAt: Instant,
    private val vodGroups: List<StoredGroup>,
    private val seriesGroups: List<StoredGroup>,
    private val liveChannelLanguage: Map<String, String>,
    private val availableLanguages: List<String>,
    private val liveNameLowercased: List<String>,
    private val vodTitleLowercased: List<String>,
    private val seriesTitleLowercased: List<String>,
    private val liveCategoryLanguages: Map<String, Set<String>>,
    private val vodCategoryLanguages: Map<String, Set<String>>,
    private val seriesCategoryLanguages: Map<String, Set<String>>,
) {
    /** A VOD or series group whose variants point into the playlist by [StoredVariant.index]. */
    @Serializable
    class StoredGroup(val id: String, val title: String, val variants: List<StoredVariant>)

    @Serializable
    class StoredVariant(
        val index: Int,
        val language: String?,
        val filterLanguage: String?,
        val quality: String?,
        val qualityRank: Int,
    )

    /** Rebuilds the catalog; [playlist] must be the one it was made from. */
    fun expand(playlist: PlaylistCache): DerivedCatalog = DerivedCatalog(
        vodGroups.map { g ->
            VODGroup(g.id, g.title, g.variants.map {
                VODVariant(playlist.vodChannels[it.index], it.language, it.filterLanguage, it.quality, it.qualityRank)
            })
        },
        seriesGroups.map { g ->
            SeriesGroup(g.id, g.title, g.variants.map {
                SeriesVariant(playlist.series[it.index], it.language, it.filterLanguage, it.quality, it.qualityRank)
            })
        },
        playlist.liveChannels,
        liveChannelLanguage,
        availableLanguages,
        liveNameLowercased,
        vodTitleLowercased,
        seriesTitleLowercased,
        liveCategoryLanguages,
        vodCategoryLanguages,
        seriesCategoryLanguages,
    )

    companion object {
        /** The stored form of [derived], computed from [playlist]. */
        fun of(
            derived: DerivedCatalog,
            playlist: PlaylistCache,
            accountSignature: String,
            contentHash: String,
            savedAt: Instant,
        ): DerivedCatalogCache {
            val vodIndex = playlist.vodChannels.withIndex().associate { it.value to it.index }
            val seriesIndex = playlist.series.withIndex().associate { it.value to it.index }
            return DerivedCatalogCache(
                accountSignature,
                contentHash,
                savedAt,
                derived.vodGroups.map { g ->
                    StoredGroup(g.id, g.title, g.variants.map {
                        StoredVariant(vodIndex.getValue(it.channel), it.language, it.filterLanguage, it.quality, it.qualityRank)
                    })
                },
                derived.seriesGroups.map { g ->
                    StoredGroup(g.id, g.title, g.variants.map {
                        StoredVariant(seriesIndex.getValue(it.series), it.language, it.filterLanguage, it.quality, it.qualityRank)
                    })
                },
                derived.liveChannelLanguage,
                derived.availableLanguages,
                derived.liveNameLowercased,
                derived.vodTitleLowercased,
                derived.seriesTitleLowercased,
                derived.liveCategoryLanguages,
                derived.vodCategoryLanguages,
                derived.seriesCategoryLanguages,
            )
        }
    }
}
