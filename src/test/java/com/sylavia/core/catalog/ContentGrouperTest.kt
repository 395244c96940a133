/*
 * Checks how ContentGrouper folds copies of one title into groups for movies, series and live
 * channels, and how LiveChannelGrouper orders live variants. Each test builds Channel or Series
 * rows, mostly through the ch helper, and passes them to one grouping call. It then asserts on
 * group order, variant order and the per-language quality lists. The tests share no state.
 */
package com.sylavia.core.catalog

import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.ContentType
import com.sylavia.core.model.Series
import org.junit.Assert.assertEquals
import org.junit.Test

class ContentGrouperTest {
    /**
     * Builds a Channel whose stream URL is made from the id, so each row gets its own URL; the
     * category defaults to "c".
     */
    private fun ch(id: String, name: String, cat: String = "c") = Channel(id, name, cat, "http://127.0.0.1/$id")
    /**
     * Maps category ids to language names; in this test each VOD variant's language follows its
     * category, so category "fr" gives "Français".
     */
    private val langs = mapOf("fr" to "Français", "en" to "Anglais")

    @Test
    fun vodCopiesFoldIntoOneGroupOrderedByLanguageThenQuality() {
        val groups = ContentGrouper.groupVOD(
            listOf(
                ch("1", "Dune", "fr"), ch("2", "Alien", "fr"), ch("3", "DUNE 4K", "en"),
                ch("4", "Dune - FHD", "fr"), ch("5", "Dune (HD)", "en"),
            ),
            langs,
        )
        // Dune comes before Alien although Alien sorts first, which matches the order of first
        // appearance. The 4K, FHD and HD copies join Dune once their quality tags are stripped.
        assertEquals(listOf("Dune", "Alien"), groups.map { it.title })
        val dune = groups[0]
        assertEquals(listOf("Français", "Anglais"), dune.languages)
        // Within French, the FHD copy (id 4) ranks above the untagged copy (id 1), so a tagged
        // quality beats no tag.
        assertEquals(listOf("4", "1"), dune.qualitiesOf("Français").map { it.id })
        // In English, the 4K copy (id 3) ranks above the HD copy (id 5).
        assertEquals(listOf("3", "5"), dune.qualitiesOf("Anglais").map { it.id })
        // variants runs language by language in group order, each language best first: French FHD,
        // French untagged, English 4K, English HD.
        assertEquals(listOf("FHD", null, "4K", "HD"), dune.variants.map { it.quality })
        // primary is the first variant, the French FHD copy, and categoryId matches that copy's
        // category.
        assertEquals("4", dune.primary.id)
        assertEquals("fr", dune.categoryId)
        // Each variant carries the language name it is filtered under.
        assertEquals("Anglais", dune.qualitiesOf("Anglais").first().filterLanguage)
        assertEquals(listOf("2"), groups[1].variants.map { it.id })
    }

    @Test
    fun seriesGroupOnFoldedTitleWithoutCategoryLanguages() {
        val groups = ContentGrouper.groupSeries(
            listOf(Series("a", "Élite", "c"), Series("b", "ELITE HD", "c"), Series("c", "Lupin", "c")),
        )
        // Accents, case and the HD tag are folded away, so "Élite" and "ELITE HD" share one group,
        // with the HD copy first.
        assertEquals(listOf(listOf("b", "a"), listOf("c")), groups.map { g -> g.variants.map { it.id } })
        // groupSeries takes no language map, so the single language slot is null.
        assertEquals(listOf(null), groups[0].languages)
        // The title comes from the first variant with its tag removed, not from the accented name.
        assertEquals("ELITE", groups[0].title)
    }

    @Test
    fun liveCopiesBecomeQualitiesAndBackupsInPlayOrder() {
        val channels = listOf(
            ch("1", "TF1 HD", "gen"), ch("2", "TF1 FHD", "gen"), ch("3", "TF1 HD", "gen"), ch("4", "M6", "news"),
        )
        val categories = listOf(Category("news", "News", ContentType.Live), Category("gen", "Général", ContentType.Live))
        val groups = ContentGrouper.groupLive(channels, categories)
        // M6 leads although it is last in the input, so groups are not kept in input order.
        assertEquals(listOf("M6", "TF1"), groups.map { it.title })
        val tf1 = groups[1]
        // The FHD copy plays first. Of the two identical HD copies, the first listed (1) is the
        // main one.
        assertEquals(listOf("2", "1", "3"), tf1.variants.map { it.channel.id })
        assertEquals(listOf(false, false, true), tf1.variants.map { it.isBackup })
        // Group ids do not depend on input order: reversing the channels gives the same ids.
        assertEquals(groups.map { it.id }, ContentGrouper.groupLive(channels.reversed(), categories).map { it.id })
    }

    @Test
    fun preferredOrderPutsBackupsLastThenBestQuality() {
        val backup = LiveVariant(ch("1", "A"), "FHD", 1, isBackup = true)
        val hd = LiveVariant(ch("2", "A"), "HD", 2, isBackup = false)
        val fhd = LiveVariant(ch("3", "A"), "FHD", 1, isBackup = false)
        // Non-backups come before the backup; among them the lower third argument comes first, so
        // FHD (1) precedes HD (2).
        assertEquals(listOf(fhd, hd, backup), LiveChannelGrouper.preferredOrder(listOf(backup, hd, fhd)))
    }
}
