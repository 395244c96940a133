package com.sylavia.core.catalog

import com.sylavia.core.model.Series

/**
 * One series title, with one variant per language × quality copy, ordered as in [VODGroup].
 */
data class SeriesGroup(
    val id: String,
    val title: String,
    val variants: List<SeriesVariant>,
) {
    val primary: SeriesVariant get() = variants.first()

    /** Category of the primary variant. */
    val categoryId: String get() = primary.series.categoryId

    /** Distinct variant languages, in variant order; null is the original version. */
    val languages: List<String?> = variants.map { it.language }.distinct()

    val imageURL: String? get() = variants.firstNotNullOfOrNull { it.series.coverURL }

    /** The variants of one language, best quality first. */
    fun qualitiesOf(language: String?): List<SeriesVariant> = variants.filter { it.language == language }
}

/**
 * One copy of a series; the fields mean what they mean in [VODVariant].
 */
data class SeriesVariant(
    val series: Series,
    val language: String?,
    val filterLanguage: String?,
    val quality: String?,
    val qualityRank: Int,
) {
    val id: String get() = series.id
}
