package com.sylavia.presentation

/**
 * This device as registered for account sync.
 *  - [id]: a persisted upper-case UUID, the same across launches.
 *  - [platform]: the platform code shown by `Strings.platformLabel` (here "android").
 */
data class DeviceInfo(
    val id: String,
    val name: String,
    val platform: String,
)
