// Stands in for the billing service (checkout, customer portal and account hand-off links) and the
// QR sign-in service (sessions shown as QR codes, claimed, approved or denied, polled; approval mints
// a magic-link token hash through SupabaseStub). Payment never completes here: no subscription row
// is ever written, so every account stays unpaid. Point zolt.billing.url and zolt.qr.url at [url].
package com.sylavia.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.URLEncoder
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BillingQrStub(private val supabase: SupabaseStub) {
    /** One QR sign-in session; mutated only under its own lock. */
    private class QrSession(
        val code: String,
        val role: String,
        val label: String?,
        val platform: String?,
        val secret: String,
        val expiresAt: Long,
    ) {
        var status = "pending"
        var claimantLabel: String? = null
        var claimSecret: String? = null
        var tokenHash: String? = null

        /** Sessions expire only while still waiting for an answer. */
        fun expired(): Boolean = status in setOf("pending", "claimed") && System.currentTimeMillis() > expiresAt
    }

    private val sessions = ConcurrentHashMap<String, QrSession>()
    private val random = SecureRandom()
    private var port = 0

    private val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        routing {
            post("/checkout") {
                val body = authorizedBody(call) ?: return@post
                val plan = body.str("plan")?.takeIf { it in setOf("monthly", "yearly", "lifetime") }
                    ?: return@post call.respond(HttpStatusCode.BadRequest)
                call.link("pay/${UUID.randomUUID()}", "plan" to plan, "lang" to body.str("lang"))
            }
            post("/portal") {
                val body = authorizedBody(call) ?: return@post
                val flow = body.str("flow")?.takeIf { it == "update" || it == "cancel" }
                    ?: return@post call.respond(HttpStatusCode.BadRequest)
                call.link("portal/$flow", "plan" to body.str("plan"), "lang" to body.str("lang"))
            }
            post("/account-link") {
                val body = authorizedBody(call) ?: return@post
                call.link("account" + body.str("path").orEmpty(), "lang" to body.str("lang"), "handoff" to UUID.randomUUID().toString())
            }

            post("/sessions") {
                val body = json(call.receiveText())
                val role = body?.str("role")?.takeIf { it == "requester" || it == "approver" }
                    ?: return@post call.respond(HttpStatusCode.BadRequest)
                val session = newSession(role, body.str("label"), body.str("platform"))
                call.respondJson(HttpStatusCode.Created, buildJsonObject {
                    put("code", session.code)
                    put("link", linkOf(session.code))
                    put("secret", session.secret)
                    put("expires_at", Instant.ofEpochMilli(session.expiresAt).toString())
                })
            }
            get("/sessions/{code}") {
                val session = live(call) ?: return@get
                val reply = synchronized(session) {
                    buildJsonObject {
                        put("code", session.code)
                        put("role", session.role)
                        put("status", session.status)
                        put("label", session.label)
                        put("platform", session.platform)
                        put("expires_at", Instant.ofEpochMilli(session.expiresAt).toString())
                    }
                }
                call.respondJson(HttpStatusCode.OK, reply)
            }
            post("/sessions/{code}/claim") {
                val body = json(call.receiveText())
                val session = live(call) ?: return@post
                val secret = synchronized(session) {
                    if (session.role != "approver" || session.status != "pending") return@synchronized null
                    session.status = "claimed"
                    session.claimantLabel = body?.str("label")
                    UUID.randomUUID().toString().also { session.claimSecret = it }
                } ?: return@post call.respond(HttpStatusCode.Conflict)
                call.respondJson(HttpStatusCode.OK, buildJsonObject { put("secret", secret) })
            }
            post("/sessions/{code}/{answer}") {
                val answer = call.parameters["answer"]
                if (answer != "approve" && answer != "deny") return@post call.respond(HttpStatusCode.NotFound)
                val userId = bearerUser(call) ?: return@post call.respond(HttpStatusCode.Unauthorized)
                val session = live(call) ?: return@post
                val done = synchronized(session) {
                    val awaiting = if (session.role == "requester") "pending" else "claimed"
                    when {
                        answer == "deny" && session.status in setOf("pending", "claimed") -> session.status = "denied"
                        answer == "approve" && session.status == awaiting -> {
                            session.tokenHash = supabase.mintMagicLinkTokenHash(userId)
                            session.status = "approved"
                        }
                        else -> return@synchronized false
                    }
                    true
                }
                call.respond(if (done) HttpStatusCode.NoContent else HttpStatusCode.Conflict)
            }
            get("/sessions/{code}/poll") {
                val session = sessions[call.parameters["code"]] ?: return@get call.respond(HttpStatusCode.NotFound)
                val secret = call.request.queryParameters["secret"]
                val reply = synchronized(session) {
                    val isCreator = secret == session.secret
                    if (!isCreator && (secret == null || secret != session.claimSecret)) return@synchronized null
                    // The token goes to the side that signs in: a requester's creator, an approver's claimant.
                    val signsIn = isCreator == (session.role == "requester")
                    buildJsonObject {
                        put("status", session.status)
                        if (isCreator) put("claimant_label", session.claimantLabel)
                        if (signsIn && session.status == "approved") put("token_hash", session.tokenHash)
                    }
                } ?: return@get call.respond(HttpStatusCode.Forbidden)
                if (session.expired()) return@get call.respond(HttpStatusCode.Gone)
                call.respondJson(HttpStatusCode.OK, reply)
            }
        }
    }

    /** Base URL of both services, e.g. `http://127.0.0.1:41234`. */
    val url: String get() = "http://127.0.0.1:$port"

    fun start(): BillingQrStub {
        server.start(wait = false)
        port = runBlocking { server.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() = server.stop(100, 1_000)

    /**
     * Acts as the TV or computer that shows a code: opens a session asking as [role] ("requester"
     * or "approver") and returns the link its QR code encodes.
     */
    fun createSession(role: String, label: String, platform: String = "tv"): String =
        linkOf(newSession(role, label, platform).code)

    private fun newSession(role: String, label: String?, platform: String?): QrSession {
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val code = String(CharArray(8) { alphabet[random.nextInt(alphabet.length)] })
        val session = QrSession(code, role, label, platform, UUID.randomUUID().toString(), System.currentTimeMillis() + SESSION_TTL_MS)
        sessions[code] = session
        return session
    }

    private fun linkOf(code: String): String =
        System.getProperty("zolt.qr.linkBase", "https://qr.example-app.example/").trimEnd('/') + "/" + code

    /** The session named in the path; answers 404 or 410 and returns null when there is none to use. */
    private suspend fun live(call: ApplicationCall): QrSession? {
        val session = sessions[call.parameters["code"]]
        when {
            session == null -> call.respond(HttpStatusCode.NotFound)
            synchronized(session) { session.expired() } -> call.respond(HttpStatusCode.Gone)
            else -> return session
        }
        return null
    }

    private fun bearerUser(call: ApplicationCall): String? =
        call.request.headers["Authorization"]?.removePrefix("Bearer ")?.let(supabase::userIdForAccessToken)

    /** The JSON body of a call from a signed-in user; answers 401 or 400 and returns null otherwise. */
    private suspend fun authorizedBody(call: ApplicationCall): JsonObject? {
        if (bearerUser(call) == null) return null.also { call.respond(HttpStatusCode.Unauthorized) }
        return json(call.receiveText()) ?: null.also { call.respond(HttpStatusCode.BadRequest) }
    }

    /** Answers `{"url": …}` with an https link to [path] on this stand-in; it is only ever opened externally. */
    private suspend fun ApplicationCall.link(path: String, vararg query: Pair<String, String?>) {
        val params = query.filter { it.second != null }
            .joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, Charsets.UTF_8) }
        respondJson(HttpStatusCode.OK, buildJsonObject { put("url", "https://127.0.0.1:$port/$path?$params") })
    }

    private suspend fun ApplicationCall.respondJson(status: HttpStatusCode, body: JsonObject) =
        respondText(body.toString(), ContentType.Application.Json, status)

    private fun json(text: String): JsonObject? = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()

    private fun JsonObject.str(key: String): String? = runCatching { get(key)?.jsonPrimitive?.contentOrNull }.getOrNull()

    private companion object {
        const val SESSION_TTL_MS = 5 * 60_000L
    }
}
