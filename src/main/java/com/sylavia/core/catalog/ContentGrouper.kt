package com.sylavia.core.catalog

import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.Series
import java.util.Locale

/**
 * Folds the copies of one title (other languages, qualities, backups) into one group.
 *
 * A title is read by [LanguageTagParser.parse] (language tag) and then by its quality tag ("4K",
 * "FHD", "720p", … as the first or last word); what is left, folded by [foldDiacriticsAndCase], is
 * the group key. Groups come out in the order their titles first appear, which is the display order;
 * the same input always gives the same groups.
 */
object ContentGrouper {
    /**
     * One group per channel title and version. Within a group, a further copy of a quality already
     * present is a backup. Groups are ordered by the position of their first channel's category in
     * [categories], then by playlist order.
     */
    fun groupLive(channels: List<Channel>, categories: List<Category>): List<LiveChannelGroup> {
        val categoryOrder = HashMap<String, Int>()
        categories.forEachIndexed { index, category -> categoryOrder.putIfAbsent(category.id, index) }
        val byKey = LinkedHashMap<String, MutableList<Pair<Channel, QualitySplit>>>()
        val versions = HashMap<String, String?>()
        for (channel in channels) {
            val info = LanguageTagParser.parse(channel.name)
            val split = splitQuality(info.displayTitle)
            val version = info.variantLabel?.ifEmpty { null }
            val key = foldDiacriticsAndCase(split.title) + (version?.let { "|" + foldDiacriticsAndCase(it) } ?: "")
            byKey.getOrPut(key) { mutableListOf() } += channel to split
            versions.putIfAbsent(key, version)
        }
        return byKey.entries.sortedBy { (_, copies) -> categoryOrder[copies.first().first.categoryId] ?: Int.MAX_VALUE }
            .map { (key, copies) ->
                val ranksSeen = mutableSetOf<Int>()
                val variants = copies.map { (channel, split) ->
                    LiveVariant(channel, split.label, split.rank, isBackup = !ranksSeen.add(split.rank))
                }
                LiveChannelGroup(
                    "live:$key",
                    copies.first().second.title,
                    versions[key],
                    LiveChannelGrouper.preferredOrder(variants),
                )
            }
    }

    /** One group per movie title; see [VODGroup] for the variant order. */
    fun groupVOD(channels: List<Channel>, categoryLanguages: Map<String, String> = emptyMap()): List<VODGroup> =
        foldCopies(channels, { it.name }, { it.categoryId }, categoryLanguages).map { (key, copies) ->
            VODGroup(
                "vod:$key",
                copies.first().title,
                copies.map { VODVariant(it.item, it.language, it.filterLanguage, it.quality, it.qualityRank) },
            )
        }

    /** One group per series title; see [SeriesGroup]. */
    fun groupSeries(series: List<Series>, categoryLanguages: Map<String, String> = emptyMap()): List<SeriesGroup> =
        foldCopies(series, { it.name }, { it.categoryId }, categoryLanguages).map { (key, copies) ->
            SeriesGroup(
                "series:$key",
                copies.first().title,
                copies.map { SeriesVariant(it.item, it.language, it.filterLanguage, it.quality, it.qualityRank) },
            )
        }

    private class Copy<T>(
        val item: T,
        val title: String,
        val language: String?,
        val filterLanguage: String?,
        val quality: String?,
        val qualityRank: Int,
    )

    /**
     * Groups [items] by folded clean title, in first-appearance order. Each group's copies are
     * ordered by language (first-appearance order), then by quality rank; the sort is stable.
     * A copy's language is its tag's copy label, else its filter language (title tag, then
     * category).
     */
    private fun <T> foldCopies(
        items: List<T>,
        name: (T) -> String,
        categoryId: (T) -> String,
        categoryLanguages: Map<String, String>,
    ): List<Pair<String, List<Copy<T>>>> {
        val byKey = LinkedHashMap<String, MutableList<Copy<T>>>()
        for (item in items) {
            val info = LanguageTagParser.parse(name(item))
            val split = splitQuality(info.displayTitle)
            val filterLanguage = LanguageResolver.resolveFilterLanguage(info, categoryId(item), categoryLanguages)
            val language = info.variantLabel?.ifEmpty { null } ?: filterLanguage
            byKey.getOrPut(foldDiacriticsAndCase(split.title)) { mutableListOf() } +=
                Copy(item, split.title, language, filterLanguage, split.label, split.rank)
        }
        return byKey.map { (key, copies) ->
            val languageOrder = copies.map { it.language }.distinct()
            key to copies.sortedWith(compareBy({ languageOrder.indexOf(it.language) }, { it.qualityRank }))
        }
    }

    private class QualitySplit(val title: String, val label: String?, val rank: Int)

    // Quality tags and their rank, best first.
    private val QUALITY_RANKS = mapOf(
        "4k" to 0, "uhd" to 0, "2160p" to 0,
        "fhd" to 1, "1080p" to 1,
        "hd" to 2, "720p" to 2,
        "sd" to 3, "480p" to 3,
    )
    private const val UNTAGGED_RANK = 4
    private const val EDGE_PUNCTUATION = "-:|,. "

    /**
     * Splits a quality tag off the last, else the first, word of [title] (brackets around the word
     * are ignored). A one-word title is left whole.
     */
    private fun splitQuality(title: String): QualitySplit {
        val words = title.split(' ').filter { it.isNotEmpty() }
        if (words.size > 1) {
            for (index in listOf(words.lastIndex, 0)) {
                val label = words[index].trim { !it.isLetterOrDigit() }
                val rank = QUALITY_RANKS[label.lowercase(Locale.ROOT)] ?: continue
                val rest = words.filterIndexed { i, _ -> i != index }.joinToString(" ").trim { it in EDGE_PUNCTUATION }
                if (rest.isNotEmpty()) return QualitySplit(rest, label, rank)
            }
        }
        return QualitySplit(title, null, UNTAGGED_RANK)
    }
}
