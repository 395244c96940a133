package com.sylavia.presentation.i18n

import com.sylavia.core.sync.AuthErrorKind

/** The last account-auth outcome shown in the sign-in banner ([Strings.message]). */
sealed interface AuthMessage {
    /** The account was created and waits for its e-mail to be confirmed. */
    data object AccountCreatedConfirmEmail : AuthMessage

    /** A failure with nothing more specific to say. */
    data object Unknown : AuthMessage

    /** Server text shown as it is, untranslated. */
    data class Raw(val text: String) : AuthMessage

    /** A classified auth failure. */
    data class Error(val kind: AuthErrorKind) : AuthMessage
}
