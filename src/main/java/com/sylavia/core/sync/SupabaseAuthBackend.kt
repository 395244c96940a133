/*
 * Adapts the Supabase Auth plugin to the app's AuthBackend interface, reducing each Supabase user
 * to an AuthSession through toSession. The sign-up, sign-in, sign-out and user-update calls run
 * inside mapErrors, which turns library failures into AuthException. The current-session,
 * session-stream and token calls do not. Both sign-in paths check the "disabled" metadata flag
 * that disableAccount writes. If it is set, they sign out and fail with AccountDisabled.
 */
package com.sylavia.core.sync

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * AuthBackend backed by Supabase through the client's Auth plugin.
 *
 * Error mapping: rejection RestExceptions are pattern-matched on their error,
 * description and message text into AuthErrorKind; network failures map to
 * NetworkUnavailable.
 */
class SupabaseAuthBackend(private val client: SupabaseClient) : AuthBackend {

    companion object {
        /**
         * The `lang` key of the account's user metadata, holding the
         * preferred language code.
         */
        @Deprecated("carried in user metadata now")
        const val LANGUAGE_KEY = "lang"
    }

    /**
     * Waits for the Auth plugin to finish initializing before reading the user, so the answer
     * reflects its settled state rather than a startup gap.
     */
    override suspend fun currentSession(): AuthSession? {
        client.auth.awaitInitialization()
        return client.auth.currentUserOrNull()?.toSession()
    }

    /**
     * Only settled statuses pass the filter, so interim states emit nothing. distinctUntilChanged
     * drops consecutive equal sessions.
     */
    override fun sessionChanges(): Flow<AuthSession?> =
        client.auth.sessionStatus
            .filter { it is SessionStatus.Authenticated || it is SessionStatus.NotAuthenticated }
            .map { (it as? SessionStatus.Authenticated)?.session?.user?.toSession() }
            .distinctUntilChanged()

    override suspend fun signUp(email: String, password: String, language: String?): AuthSession? = mapErrors {
        client.auth.signUpWith(Email) {
            this.email = email
            this.password = password
            // Metadata is only set when a language is given; a null language leaves the sign-up
            // data untouched.
            language?.let { data = buildJsonObject { put(LANGUAGE_KEY, it) } }
        }
        // Returns null when sign-up leaves no current session, instead of failing.
        client.auth.currentSessionOrNull()?.user?.toSession()
    }

    override suspend fun signIn(email: String, password: String): AuthSession = mapErrors {
        client.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
        val user = client.auth.currentUserOrNull() ?: throw AuthException(AuthErrorKind.Unknown)
        // runCatching keeps a failing sign-out from replacing the AccountDisabled error thrown
        // next.
        if (user.userMetadata?.get("disabled")?.jsonPrimitive?.booleanOrNull == true) {
            runCatching { client.auth.signOut() }
            throw AuthException(AuthErrorKind.AccountDisabled)
        }
        user.toSession()
    }

    override suspend fun signIn(tokenHash: String): AuthSession = mapErrors {
        // The token hash is verified as a magic-link OTP. The same disabled check as the password
        // sign-in follows.
        client.auth.verifyEmailOtp(OtpType.Email.MAGIC_LINK, tokenHash)
        val user = client.auth.currentUserOrNull()
            ?: throw AuthException(AuthErrorKind.Unknown, "no session")
        if (user.userMetadata?.get("disabled")?.jsonPrimitive?.booleanOrNull == true) {
            runCatching { client.auth.signOut() }
            throw AuthException(AuthErrorKind.AccountDisabled)
        }
        user.toSession()
    }

    override suspend fun accessToken(forceRefresh: Boolean): String? {
        client.auth.awaitInitialization()
        // On a forced refresh, refresh before reading the token.
        if (forceRefresh) runCatching { client.auth.refreshCurrentSession() }
        // Read failures become null here, so the code falls through to the retry path instead of
        // throwing.
        runCatching { client.auth.currentSessionOrNull()?.accessToken }.getOrNull()?.let { return it }
        // A forced refresh was already attempted, so a missing token returns null without a second
        // refresh.
        if (forceRefresh) return null
        // No token available: try one refresh, then read again.
        runCatching { client.auth.refreshCurrentSession() }
        return runCatching { client.auth.currentSessionOrNull()?.accessToken }.getOrNull()
    }

    override suspend fun signOut() = mapErrors { client.auth.signOut() }

    override suspend fun updateEmail(newEmail: String): Unit = mapErrors {
        client.auth.updateUser { email = newEmail }
    }

    override suspend fun updatePassword(newPassword: String): Unit = mapErrors {
        client.auth.updateUser { password = newPassword }
    }

    /** Stores the preferred language under the user metadata's "lang" key. */
    override suspend fun updateLanguage(code: String): Unit = mapErrors {
        client.auth.updateUser { data = buildJsonObject { put(LANGUAGE_KEY, code) } }
    }

    /** Sets a "disabled" flag in the user metadata, then signs out. */
    override suspend fun disableAccount() = mapErrors {
        // The flag is written before signing out, while the session that authorizes the update
        // still exists.
        client.auth.updateUser { data = buildJsonObject { put("disabled", true) } }
        client.auth.signOut()
    }

    /**
     * A missing key or a JSON null in metadata gives a null display name or language.
     */
    private fun UserInfo.toSession() = AuthSession(
        userId = id,
        email = email,
        displayName = userMetadata?.get("display_name")?.jsonPrimitive?.contentOrNull,
        language = userMetadata?.get(LANGUAGE_KEY)?.jsonPrimitive?.contentOrNull,
    )

    /**
     * Cancellation and existing AuthExceptions are rethrown first and unchanged. This keeps
     * coroutine cancellation working and preserves kinds such as AccountDisabled thrown inside the
     * block.
     */
    private suspend fun <T> mapErrors(block: suspend () -> T): T = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: AuthException) {
        throw e
    } catch (e: HttpRequestException) {
        throw AuthException(AuthErrorKind.NetworkUnavailable, e.message, e)
    } catch (e: RestException) {
        // Error, description and message are joined and lowercased for matching. For example,
        // "invalid_grant" with "Invalid login credentials" contains "invalid" and "login", so it
        // maps to InvalidCredentials. The order of the cases matters: text holding both "invalid"
        // and "password" is classed as InvalidCredentials before the weak-password case is
        // checked.
        val text = (e.error + " " + (e.description ?: "") + " " + (e.message ?: "")).lowercase()
        val kind = when {
            "invalid" in text && ("credential" in text || "password" in text || "login" in text) ->
                AuthErrorKind.InvalidCredentials
            "already registered" in text || "already exists" in text || "user already" in text ->
                AuthErrorKind.EmailAlreadyRegistered
            "password" in text && "weak" in text -> AuthErrorKind.WeakPassword
            "confirm" in text -> AuthErrorKind.EmailConfirmationRequired
            else -> AuthErrorKind.Unknown
        }
        // The description is preferred over the generic message as the error text.
        throw AuthException(kind, e.description ?: e.message, e)
    }
}
