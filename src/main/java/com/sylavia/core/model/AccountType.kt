package com.sylavia.core.model

import kotlinx.serialization.Serializable

/**
 * Kind of IPTV account.
 *  - [Xtream]: a server API (host, port, username, password); the only kind with a short EPG.
 *  - [M3U]: a single playlist URL; every entry is a live channel.
 */
@Serializable
enum class AccountType { Xtream, M3U }
