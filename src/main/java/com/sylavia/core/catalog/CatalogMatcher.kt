package com.sylavia.core.catalog

/**
 * Matches TMDB list titles ([TMDBListItem]) to catalog group titles for the Trending and Top rated
 * rails.
 */
object CatalogMatcher {
    private val BRACKETED_YEAR = Regex("[(\\[]\\s*(19|20)\\d{2}\\s*[)\\]]\\s*$")
    private val NON_WORD = Regex("[^\\p{L}\\p{N}]+")

    /**
     * Comparison key of a title: a trailing bracketed year ("(2019)") dropped, diacritics and case
     * folded, punctuation turned into single spaces. "L'Été (2019)" and "l ete" give the same key.
     */
    fun matchKey(title: String): String =
        foldDiacriticsAndCase(title.trim().replace(BRACKETED_YEAR, ""))
            .split(NON_WORD)
            .filter { it.isNotEmpty() }
            .joinToString(" ")

    /** [matchKey] for building an index: null when the title leaves no key (punctuation only). */
    fun matchIndexKey(title: String): String? = matchKey(title).ifEmpty { null }

    /**
     * Maps key(title) to its item; entries whose key is null are left out, and of entries sharing a
     * key the last one is kept (as `associateBy` does).
     */
    fun <T> buildIndex(entries: List<Pair<String, T>>, key: (String) -> String?): Map<String, T> = buildMap {
        for ((title, item) in entries) {
            put(key(title) ?: continue, item)
        }
    }
}
