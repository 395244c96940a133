package com.sylavia.core.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * One row of the account's device list. [platform] is "android", "ios", "macos", "windows" or
 * "unknown". A revoked row signs that device out.
 */
@Serializable
data class SyncedDevice(
    val id: String,
    val name: String,
    val platform: String,
    val createdAt: Instant,
    val lastSeen: Instant,
    val isRevoked: Boolean = false,
)
