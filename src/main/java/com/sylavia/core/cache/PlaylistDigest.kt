package com.sylavia.core.cache

import com.sylavia.core.model.Account
import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.Series
import kotlinx.serialization.Serializable
import java.security.MessageDigest

/** Deterministic digests that key the playlist and derived-catalog caches. */
object PlaylistDigest {
    /**
     * Identifies the account a cache belongs to: its kind, server, user and playlist URL. The
     * password is left out, so a changed password keeps the cache.
     */
    fun accountSignature(account: Account): String = sha256Hex(
        listOf(account.type.name, account.host, account.port?.toString(), account.username, account.m3uURL)
            .joinToString("\n") { it.orEmpty() },
    )

    /**
     * SHA-256 (hex) of the canonical JSON of the four lists. It changes with any field of any
     * entry, and with their order.
     */
    fun contentHash(
        categories: List<Category>,
        liveChannels: List<Channel>,
        vodChannels: List<Channel>,
        series: List<Series>,
    ): String = sha256Hex(
        storedJson.encodeToString(Content.serializer(), Content(categories, liveChannels, vodChannels, series)),
    )

    @Serializable
    private class Content(
        val categories: List<Category>,
        val liveChannels: List<Channel>,
        val vodChannels: List<Channel>,
        val series: List<Series>,
    )

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.encodeToByteArray())
            .joinToString("") { "%02x".format(it) }
}
