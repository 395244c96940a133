package com.sylavia.core.model

import kotlinx.serialization.Serializable

/**
 * Credentials of one source. An Xtream account uses [host], [port], [username] and [password]
 * (a client is built only when all four are set); an M3U account uses only [m3uURL].
 */
@Serializable
data class Account(
    val type: AccountType,
    val host: String? = null,
    val port: Int? = null,
    val username: String? = null,
    val password: String? = null,
    val m3uURL: String? = null,
)
