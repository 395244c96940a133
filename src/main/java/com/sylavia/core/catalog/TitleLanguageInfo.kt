package com.sylavia.core.catalog

import java.text.Normalizer
import java.util.Locale

/**
 * What [LanguageTagParser.parse] reads from a raw title.
 *  - `normalizedTitle` is the clean label folded by [foldDiacriticsAndCase], a comparison key.
 *  - `displayTitle` is the clean label, without its language tag.
 *  - `filterLanguage` is the language the tag implies ("Français", "Anglais", … "MULTI"), several
 *    sorted and "/"-joined, or `null` when the title carries none.
 *  - `variantLabel` is the copy label the tag marks ("VOST", "VOSTFR", "LAT" or a language name),
 *    also "/"-joined, or `null`.
 */
data class TitleLanguageInfo(
    val normalizedTitle: String,
    val displayTitle: String,
    val filterLanguage: String?,
    val variantLabel: String?,
)

private val COMBINING_MARKS = Regex("\\p{Mn}+")

/**
 * Comparison key of [s]: diacritics removed and lower-cased, so that "Éte" and "ete" match.
 */
fun foldDiacriticsAndCase(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace(COMBINING_MARKS, "").lowercase(Locale.ROOT)
