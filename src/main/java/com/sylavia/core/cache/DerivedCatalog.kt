package com.sylavia.core.cache

import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Channel

/**
 * What the catalog screens compute from a playlist: the VOD and series groups, the live channels
 * with their filter language, and the search and language-filter indexes. The lowercased lists
 * are index-aligned with [liveChannels], [vodGroups] and [seriesGroups].
 *  - [liveChannelLanguage]: live channel id → filter language (channels without one are absent).
 *  - [availableLanguages]: every language present, sorted.
 *  - `*CategoryLanguages`: category id → languages present in it.
 */
data class DerivedCatalog(
    val vodGroups: List<VODGroup>,
    val seriesGroups: List<SeriesGroup>,
    val liveChannels: List<Channel>,
    val liveChannelLanguage: Map<String, String>,
    val availableLanguages: List<String>,
    val liveNameLowercased: List<String>,
    val vodTitleLowercased: List<String>,
    val seriesTitleLowercased: List<String>,
    val liveCategoryLanguages: Map<String, Set<String>>,
    val vodCategoryLanguages: Map<String, Set<String>>,
    val seriesCategoryLanguages: Map<String, Set<String>>,
)
