package com.sylavia.core.catalog

/**
 * Play order of a live group's variants.
 */
object LiveChannelGrouper {
    /**
     * The same variants in default play order: non-backup copies first, then by quality (best
     * first). The sort is stable, so equal variants keep their playlist order.
     */
    fun preferredOrder(variants: List<LiveVariant>): List<LiveVariant> =
        variants.sortedWith(compareBy<LiveVariant>({ it.isBackup }, { it.qualityRank }))
}
