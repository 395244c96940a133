package com.sylavia.core.sync

/**
 * Immutable snapshot of the signed-in account.
 *  - [displayName]: user metadata `display_name`.
 *  - [language]: user metadata `lang`, the preferred language code.
 */
data class AuthSession(
    val userId: String,
    val email: String?,
    val displayName: String?,
    val language: String?,
)
