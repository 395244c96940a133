package com.sylavia.core.catalog

import com.sylavia.core.model.Channel

/**
 * One TV channel across the playlist's sources: its qualities plus the backup copies, in
 * [LiveChannelGrouper.preferredOrder].
 *  - `id` is built from the folded title and version, so it stays the same across reloads (it keys
 *    the saved version choice).
 *  - `version` is the copy label of the title's language tag ("VOSTFR", "Anglais", …), or null.
 */
data class LiveChannelGroup(
    val id: String,
    val title: String,
    val version: String?,
    val variants: List<LiveVariant>,
) {
    /** Category of the first variant. */
    val categoryId: String get() = variants.first().channel.categoryId

    /** First logo among the variants, in their order. */
    val imageURL: String? get() = variants.firstNotNullOfOrNull { it.channel.logoURL }
}

/**
 * One playable copy of a [LiveChannelGroup].
 *  - `quality` is the quality tag read from the title ("FHD", "720p", …), or null.
 *  - `qualityRank` orders qualities: lower is better, untagged copies rank last.
 *  - `isBackup` marks a further copy of a quality the group already has.
 */
data class LiveVariant(
    val channel: Channel,
    val quality: String?,
    val qualityRank: Int,
    val isBackup: Boolean,
)
