package com.sylavia.core.catalog

import com.sylavia.core.model.Channel

/**
 * One movie title, with one variant per language × quality copy. Variants are ordered by language
 * (in the order the languages first appear in the playlist), then by quality, best first; the
 * first one is the [primary].
 */
data class VODGroup(
    val id: String,
    val title: String,
    val variants: List<VODVariant>,
) {
    val primary: VODVariant get() = variants.first()

    /** Category of the primary variant. */
    val categoryId: String get() = primary.channel.categoryId

    /** Distinct variant languages, in variant order; null is the original version. */
    val languages: List<String?> = variants.map { it.language }.distinct()

    val imageURL: String? get() = variants.firstNotNullOfOrNull { it.channel.logoURL }

    /** The variants of one language, best quality first. */
    fun qualitiesOf(language: String?): List<VODVariant> = variants.filter { it.language == language }
}

/**
 * One copy of a movie.
 *  - `language` is the version label shown to the user: the title tag's copy label ("VOSTFR", …),
 *    else its filter language, null for the original version.
 *  - `filterLanguage` is the canonical language used by the language filter (maybe "A/B").
 *  - `quality` / `qualityRank` as in [LiveVariant].
 */
data class VODVariant(
    val channel: Channel,
    val language: String?,
    val filterLanguage: String?,
    val quality: String?,
    val qualityRank: Int,
) {
    val id: String get() = channel.id
}
