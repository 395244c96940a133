/*
 * Checks how LanguageResolver picks the language a title is filtered under, and how CatalogMatcher
 * folds titles into keys that match TMDB list items to catalog entries.
 */
package com.sylavia.core.catalog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LanguageAndMatchTest {
    @Test
    fun preferredLanguageMatchesOneOfTheParts() {
        // A combined label split on "/" matches when any part equals the preferred language; a
        // null label never matches.
        assertTrue(LanguageResolver.matchesPreferred("Anglais/Français", "Français"))
        assertFalse(LanguageResolver.matchesPreferred("Anglais", "Français"))
        assertFalse(LanguageResolver.matchesPreferred(null, "Français"))
    }

    @Test
    fun titleTagWinsOverCategoryLanguage() {
        val categories = mapOf("fr" to "Français")
        val tagged = TitleLanguageInfo("x", "X", "Anglais", "Anglais")
        val untagged = TitleLanguageInfo("x", "X", null, null)
        // The title's own tag is used first. Without one, the category map gives the language, and
        // an unmapped category gives null.
        assertEquals("Anglais", LanguageResolver.resolveFilterLanguage(tagged, "fr", categories))
        assertEquals("Français", LanguageResolver.resolveFilterLanguage(untagged, "fr", categories))
        assertEquals(null, LanguageResolver.resolveFilterLanguage(untagged, "other", categories))
    }

    @Test
    fun tmdbTitlesMatchGroupsByFoldedTitle() {
        val index = CatalogMatcher.buildIndex(
            listOf("L'Été (2019)" to 1, "Blade Runner" to 2, "!!!" to 3),
            CatalogMatcher::matchIndexKey,
        )
        // Keys are lowercased and lose accents, apostrophes and the year, with punctuation turned
        // into spaces. A title with no letters left ("!!!") gets no key.
        assertEquals(setOf("l ete", "blade runner"), index.keys)
        val hits = listOf(TMDBListItem("L’été"), TMDBListItem("Blade Runner 2049"), TMDBListItem("BLADE RUNNER"))
            .mapNotNull { index[CatalogMatcher.matchKey(it.title)] }
        // Both apostrophe forms fold to the same key. The sequel's extra number stops it from
        // matching, so mapNotNull drops it.
        assertEquals(listOf(1, 2), hits)
    }
}
