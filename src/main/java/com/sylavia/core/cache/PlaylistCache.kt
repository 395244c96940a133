package com.sylavia.core.cache

import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.Series
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The whole fetched catalog of one account, saved after each refresh and read on start. For M3U,
 * [vodChannels] and [series] are empty.
 *  - [accountSignature]: [PlaylistDigest.accountSignature] of the account it was fetched for.
 *  - [contentHash]: [PlaylistDigest.contentHash] of the lists; null when it was never computed.
 */
@Serializable
data class PlaylistCache(
    val categories: List<Category>,
    val liveChannels: List<Channel>,
    val vodChannels: List<Channel>,
    val series: List<Series>,
    val savedAt: Instant,
    val accountSignature: String? = null,
    val contentHash: String? = null,
) {
    /** The content hash of this playlist's lists. */
    fun computeContentHash(): String =
        PlaylistDigest.contentHash(categories, liveChannels, vodChannels, series)
}
