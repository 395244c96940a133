package com.sylavia.core.sync

import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** What the device showing a QR code asks for. */
enum class QRLoginRole {
    /** It is signed out and asks to be signed in; the scanning phone approves it. */
    Requester,

    /** It is signed in and offers its account; the scanning phone claims the code and waits. */
    Approver,
}

/** A QR sign-in session as read from a scanned code: who shows it and what it asks for. */
data class QRLoginSession(val role: QRLoginRole, val label: String?)

/** Why a QR sign-in call failed, or how a wait for approval ended without a token. */
sealed class QRLoginException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /** The QR service could not be reached. */
    class Network(cause: Throwable) : QRLoginException(cause.message, cause)

    /** The code is unknown, already used, or not in a state for this step (HTTP 403/404/409). */
    object InvalidCode : QRLoginException("invalid code")

    /** The session expired before it was approved (HTTP 410). */
    object Expired : QRLoginException("expired")

    /** The device showing the code denied the sign-in. */
    object Denied : QRLoginException("denied")

    /** The access token was rejected (HTTP 401). */
    object Unauthorized : QRLoginException("unauthorized")

    /** Any other answer. */
    class Server(message: String) : QRLoginException(message)
}

/**
 * Client of the QR sign-in service, for the phone that scans a code shown by a TV or computer.
 *
 * A QR code encodes `{zolt.qr.linkBase}<code>` (default `https://qr.example-app.example/<code>`,
 * the host of the app's VIEW intent filter). The service speaks JSON at `{zolt.qr.url}`:
 * - `POST /sessions` `{"role": "requester"|"approver", "label", "platform"}` → 201
 *   `{"code", "link", "secret", "expires_at"}`. Called by the device that shows the code; not by
 *   this app. Sessions expire 5 minutes after creation unless approved or denied before.
 * - `GET /sessions/{code}` → `{"code", "role", "status", "label", "platform", "expires_at"}`, with
 *   status `pending` | `claimed` | `approved` | `denied`.
 * - `POST /sessions/{code}/claim` `{"label", "platform"}` → `{"secret"}`: a signed-out device takes
 *   a pending `approver` session; only one claim is accepted.
 * - `POST /sessions/{code}/approve` and `/deny`, `Authorization: Bearer <access token>` → 204.
 *   Approving a pending `requester` session or a claimed `approver` session mints a magic-link
 *   token hash for the bearer's account.
 * - `GET /sessions/{code}/poll?secret=…` → `{"status", "claimant_label"?, "token_hash"?}`: the
 *   creator polls with its secret (and sees the claimant of an `approver` session); the token hash
 *   goes only to the party that signs in (the creator of a `requester` session, the claimant of an
 *   `approver` session) once approved.
 * Errors: 401 bad token, 403 wrong secret, 404 unknown code, 409 wrong state, 410 expired.
 *
 * The phone uses it two ways: signed in, it reads a `requester` session and approves or denies
 * it ([read], [confirm]); signed out, it reads an `approver` session, claims it and waits for the
 * token hash to sign in with ([read], [claim], [awaitApproval]).
 */
class QRLoginClient(private val http: HttpClient) {
    private val baseUrl = System.getProperty("zolt.qr.url", "https://api.example-app.example/qr").trimEnd('/')
    private val linkBase = System.getProperty("zolt.qr.linkBase", "https://qr.example-app.example/").trimEnd('/') + "/"

    /** The session code in a scanned [link], or null when the link is not one of this app's QR links. */
    fun codeFromLink(link: String): String? {
        val trimmed = link.trim()
        if (!trimmed.startsWith(linkBase, ignoreCase = true)) return null
        val code = trimmed.substring(linkBase.length).substringBefore('?').substringBefore('#').trimEnd('/')
        return code.takeIf { it.isNotEmpty() && it.all { c -> c.isLetterOrDigit() || c == '-' || c == '_' } }
    }

    /** Reads the session behind [code]: what its device asks for and its label. */
    suspend fun read(code: String): QRLoginSession {
        val reply = call(HttpMethod.Get, code, "")
        val role = when (reply.string("role")) {
            "requester" -> QRLoginRole.Requester
            "approver" -> QRLoginRole.Approver
            else -> throw QRLoginException.Server("unknown session role")
        }
        return QRLoginSession(role, reply.string("label"))
    }

    /** Approves ([allow]) or denies the session behind [code] as the account of [accessToken]. */
    suspend fun confirm(code: String, allow: Boolean, accessToken: String) {
        call(HttpMethod.Post, code, if (allow) "/approve" else "/deny", accessToken = accessToken)
    }

    /** Claims the `approver` session behind [code] for this device; returns the secret to poll with. */
    suspend fun claim(code: String, label: String, platform: String): String =
        call(HttpMethod.Post, code, "/claim", buildJsonObject {
            put("label", label)
            put("platform", platform)
        }).string("secret") ?: throw QRLoginException.Server("no secret in the claim answer")

    /**
     * Polls the claimed session behind [code] every [pollMillis] until it is approved, and returns
     * the token hash to sign in with. Throws [QRLoginException.Denied] or [QRLoginException.Expired]
     * when the session ends otherwise.
     */
    suspend fun awaitApproval(code: String, secret: String, pollMillis: Long = 2_000): String {
        while (true) {
            val reply = call(HttpMethod.Get, code, "/poll", query = mapOf("secret" to secret))
            when (reply.string("status")) {
                "approved" -> return reply.string("token_hash") ?: throw QRLoginException.Server("no token hash")
                "denied" -> throw QRLoginException.Denied
            }
            delay(pollMillis)
        }
    }

    private suspend fun call(
        method: HttpMethod,
        code: String,
        action: String,
        body: JsonObject? = null,
        accessToken: String? = null,
        query: Map<String, String> = emptyMap(),
    ): ServiceReply {
        val url = "$baseUrl/sessions/${code.encodeURLPathPart()}$action"
        val reply = http.callService(method, url, accessToken, body, query) { QRLoginException.Network(it) }
        when (reply.status) {
            401 -> throw QRLoginException.Unauthorized
            403, 404, 409 -> throw QRLoginException.InvalidCode
            410 -> throw QRLoginException.Expired
            !in 200..299 -> throw QRLoginException.Server("QR service answered ${reply.status}")
        }
        return reply
    }
}
