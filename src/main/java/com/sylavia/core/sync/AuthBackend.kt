package com.sylavia.core.sync

import kotlinx.coroutines.flow.Flow

/**
 * The account service: sign-up, sign-in, the current session and account updates.
 *
 * Failures are thrown as [AuthException] with an [AuthErrorKind]; cancellation propagates.
 */
interface AuthBackend {
    /** The restored or current session, or null while signed out. Waits for a stored session to load. */
    suspend fun currentSession(): AuthSession?

    /** Settled session states (null = signed out); repeats that compare equal are not emitted. */
    fun sessionChanges(): Flow<AuthSession?>

    /**
     * Creates an account with [language] as its preferred language. Null when the account waits
     * for e-mail confirmation and so has no session yet.
     */
    suspend fun signUp(email: String, password: String, language: String?): AuthSession?

    /** Signs in with e-mail and password. */
    suspend fun signIn(email: String, password: String): AuthSession

    /** Signs in with a magic-link token hash (QR sign-in). */
    suspend fun signIn(tokenHash: String): AuthSession

    /** The session's access token, refreshed first when [forceRefresh]; null when there is none. */
    suspend fun accessToken(forceRefresh: Boolean): String?

    suspend fun signOut()

    suspend fun updateEmail(newEmail: String)

    suspend fun updatePassword(newPassword: String)

    /** Stores [code] as the account's preferred language. */
    suspend fun updateLanguage(code: String)

    /** Marks the account as disabled ("delete account") and signs out. */
    suspend fun disableAccount()
}
