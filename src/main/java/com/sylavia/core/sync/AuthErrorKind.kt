package com.sylavia.core.sync

/** Why an account action failed; each kind has its own message in the interface. */
enum class AuthErrorKind {
    InvalidCredentials,
    EmailAlreadyRegistered,
    WeakPassword,
    EmailConfirmationRequired,
    NetworkUnavailable,
    AccountDisabled,
    Unknown,
}
