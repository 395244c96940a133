package com.sylavia.presentation

import com.sylavia.presentation.i18n.Strings

/** Libellé par variante ; les libellés en double sont numérotés dans l'ordre. */
fun qualityLabels(items: List<QualityVariantItem>, strings: Strings): Map<String, String> {
    fun prefix(item: QualityVariantItem) = (item.quality ?: strings.qualityDefault) +
        if (item.isBackup) " (${strings.qualityBackup})" else ""
    val prefixes = items.associate { it.contentId to prefix(it) }
    val totalByPrefix = prefixes.values.groupingBy { it }.eachCount()
    val seenByPrefix = mutableMapOf<String, Int>()
    // Numbering counts per prefix: two 1080p and one 720p give "1080p 1", "1080p 2", "720p". Items
    // sharing a contentId keep only the last label.
    return items.associate { item ->
        val prefix = prefixes.getValue(item.contentId)
        val label = if (totalByPrefix.getValue(prefix) > 1) {
            "$prefix ${seenByPrefix.merge(prefix, 1, Int::plus)}"
        } else {
            prefix
        }
        item.contentId to label
    }
}
