package com.sylavia.core.sync

/** A failed account action. An [AuthErrorKind.Unknown] with a [message] is shown as that text. */
class AuthException(
    val kind: AuthErrorKind,
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
