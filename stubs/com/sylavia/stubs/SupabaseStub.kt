// Stands in for the Supabase project that core.sync talks to through supabase-kt 3.7.0: GoTrue auth
// (/auth/v1), PostgREST (/rest/v1, the tables listed in SupabaseCloudSyncBackend, rows scoped to the
// token's user) and Realtime (/realtime/v1/websocket, Phoenix channels with postgres_changes).
// Users, tokens and rows live in memory. Point zolt.supabase.url at [url] and zolt.supabase.key at
// [anonKey]. Nothing here makes an account Pro: subscription rows come only from [insertRow].
package com.sylavia.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.header
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * In-process Supabase stand-in on 127.0.0.1 (random port).
 *
 * @param emailConfirmation when true, sign-up answers without a session and the account cannot
 *   sign in with its password until a magic link (see [mintMagicLinkTokenHash]) confirms it.
 */
class SupabaseStub(private val emailConfirmation: Boolean = false) {

    private class User(
        val id: String,
        var email: String,
        var password: String,
        var metadata: JsonObject,
        var confirmedAt: Instant?,
        val createdAt: Instant,
    ) {
        var updatedAt: Instant = createdAt
        var lastSignInAt: Instant? = null
    }

    /** One signed-in session; its access and refresh tokens map to it. */
    private class Session(val id: String, val userId: String)

    private class Token(val session: Session, val expiresAt: Instant)

    /** A joined realtime channel: its postgres_changes subscriptions, as seen by [userId]. */
    private class Join(val joinRef: String?, var userId: String?, val changes: List<JsonObject>)

    private class Socket(val session: DefaultWebSocketServerSession) {
        val joins = ConcurrentHashMap<String, Join>()
    }

    private val random = SecureRandom()
    private val lock = Any()
    private val users = HashMap<String, User>()
    private val accessTokens = HashMap<String, Token>()
    private val refreshTokens = HashMap<String, Session>()
    private val magicLinks = HashMap<String, String>()
    private val rows = TABLE_KEYS.keys.associateWith { mutableListOf<JsonObject>() }
    private val sockets = ConcurrentHashMap.newKeySet<Socket>()
    private val changeIds = AtomicLong()

    /** The project's public (anon) key, JWT-shaped like a real one. */
    val anonKey: String = jwt(buildJsonObject {
        put("iss", "supabase-stub")
        put("role", "anon")
        put("exp", Instant.now().plusSeconds(10L * 365 * 86_400).epochSecond)
    })

    private var port = 0
    val url: String get() = "http://127.0.0.1:$port"

    private val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        install(WebSockets)
        routing {
            route("/auth/v1") {
                post("/signup") { call.guarded { signUp(call) } }
                post("/token") { call.guarded { token(call) } }
                get("/user") { call.guarded { currentUser(call) } }
                put("/user") { call.guarded { updateUser(call) } }
                post("/logout") { call.guarded { logout(call) } }
                post("/verify") { call.guarded { verify(call) } }
            }
            route("/rest/v1/{table}") {
                handle { call.guarded { rest(call) } }
            }
            webSocket("/realtime/v1/websocket") { realtime(this) }
        }
    }

    fun start(): SupabaseStub {
        server.start(wait = false)
        port = runBlocking { server.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        server.stop(100, 1_000)
    }

    /** The user a live access token belongs to, or null for an unknown, expired or signed-out token. */
    fun userIdForAccessToken(token: String): String? = synchronized(lock) {
        // An access token counts here only if this stub issued it and holds it in memory; its
        // signature is never checked. Real Supabase accepts any unexpired token that verifies
        // against the project's signing key.
        accessTokens[token]?.takeIf { it.expiresAt.isAfter(Instant.now()) }?.session?.userId
    }

    /** A token hash that `/auth/v1/verify` (type magiclink) accepts once, signing in [userId]. */
    fun mintMagicLinkTokenHash(userId: String): String = synchronized(lock) {
        require(userId in users) { "unknown user $userId" }
        randomToken().also { magicLinks[it] = userId }
    }

    /** Writes [row] as the service role would (replacing a row with the same key), e.g. a paid subscription. */
    fun insertRow(table: String, row: JsonObject) {
        val keys = TABLE_KEYS[table] ?: error("unknown table $table")
        val change = synchronized(lock) {
            val list = rows.getValue(table)
            val index = list.indexOfFirst { sameKey(it, row, keys) }
            if (index >= 0) {
                val old = list[index]
                list[index] = row
                Change(table, "UPDATE", row, old)
            } else {
                list += row
                Change(table, "INSERT", row, null)
            }
        }
        runBlocking { publish(listOf(change)) }
    }

    // ---------------------------------------------------------------------------------------------
    // Auth (GoTrue)

    private suspend fun signUp(call: ApplicationCall) {
        val body = call.jsonBody()
        val email = body.str("email")?.trim()?.lowercase()
        val password = body.str("password").orEmpty()
        if (email.isNullOrEmpty() || '@' !in email) {
            return call.authError(HttpStatusCode.BadRequest, "validation_failed", "Unable to validate email address: invalid format")
        }
        weakPassword(password)?.let { return call.respondJson(HttpStatusCode.UnprocessableEntity, it) }
        val answer = synchronized(lock) {
            if (users.values.any { it.email == email }) return@synchronized null
            val now = Instant.now()
            val user = User(
                UUID.randomUUID().toString(), email, password,
                body["data"] as? JsonObject ?: JsonObject(emptyMap()),
                confirmedAt = if (emailConfirmation) null else now,
                createdAt = now,
            )
            users[user.id] = user
            if (emailConfirmation) userJson(user, confirmationSent = now) else newSession(user)
        } ?: return call.authError(HttpStatusCode.UnprocessableEntity, "user_already_exists", "User already registered")
        call.respondJson(HttpStatusCode.OK, answer)
    }

    private suspend fun token(call: ApplicationCall) {
        val body = call.jsonBody()
        when (call.request.queryParameters["grant_type"]) {
            "password" -> {
                val email = body.str("email")?.trim()?.lowercase()
                val password = body.str("password")
                val answer = synchronized(lock) {
                    val user = users.values.firstOrNull { it.email == email && it.password == password }
                        ?: return@synchronized "invalid_credentials"
                    if (user.confirmedAt == null) return@synchronized "email_not_confirmed"
                    newSession(user)
                }
                when (answer) {
                    "invalid_credentials" ->
                        call.authError(HttpStatusCode.BadRequest, "invalid_credentials", "Invalid login credentials")
                    "email_not_confirmed" ->
                        call.authError(HttpStatusCode.BadRequest, "email_not_confirmed", "Email not confirmed")
                    else -> call.respondJson(HttpStatusCode.OK, answer as JsonObject)
                }
            }
            "refresh_token" -> {
                val answer = synchronized(lock) {
                    // Refresh tokens rotate: each one is used once.
                    val session = refreshTokens.remove(body.str("refresh_token")) ?: return@synchronized null
                    val user = users[session.userId] ?: return@synchronized null
                    issueTokens(user, session)
                } ?: return call.authError(
                    HttpStatusCode.BadRequest, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found",
                )
                call.respondJson(HttpStatusCode.OK, answer)
            }
            else -> call.authError(HttpStatusCode.BadRequest, "validation_failed", "unsupported_grant_type")
        }
    }

    private suspend fun currentUser(call: ApplicationCall) {
        val answer = synchronized(lock) { bearerUser(call)?.let { userJson(it) } }
            ?: return call.badJwt()
        call.respondJson(HttpStatusCode.OK, answer)
    }

    /** E-mail, password and metadata changes; metadata keys are merged, a null value removes its key. */
    private suspend fun updateUser(call: ApplicationCall) {
        val body = call.jsonBody()
        body.str("password")?.let { password ->
            weakPassword(password)?.let { return call.respondJson(HttpStatusCode.UnprocessableEntity, it) }
        }
        val answer = synchronized(lock) {
            val user = bearerUser(call) ?: return@synchronized "bad_jwt"
            val email = body.str("email")?.trim()?.lowercase()
            if (email != null && users.values.any { it.email == email && it.id != user.id }) return@synchronized "email_exists"
            email?.let { user.email = it }
            body.str("password")?.let { user.password = it }
            (body["data"] as? JsonObject)?.let { data ->
                val merged = user.metadata.toMutableMap()
                for ((key, value) in data) if (value is JsonNull) merged.remove(key) else merged[key] = value
                user.metadata = JsonObject(merged)
            }
            user.updatedAt = Instant.now()
            userJson(user)
        }
        when (answer) {
            "bad_jwt" -> call.badJwt()
            "email_exists" -> call.authError(
                HttpStatusCode.UnprocessableEntity, "email_exists", "A user with this email address has already been registered",
            )
            else -> call.respondJson(HttpStatusCode.OK, answer as JsonObject)
        }
    }

    /** scope local (what supabase-kt sends by default) ends this session, global every session of the user. */
    private suspend fun logout(call: ApplicationCall) {
        val ok = synchronized(lock) {
            val token = accessTokens[bearer(call)]?.takeIf { it.expiresAt.isAfter(Instant.now()) }
                ?: return@synchronized false
            val current = token.session
            val ends: (Session) -> Boolean =
                if (call.request.queryParameters["scope"] == "global") { s -> s.userId == current.userId } else { s -> s.id == current.id }
            accessTokens.values.removeIf { ends(it.session) }
            refreshTokens.values.removeIf(ends)
            true
        }
        if (ok) call.respond(HttpStatusCode.NoContent) else call.badJwt()
    }

    /** Magic-link token-hash verification; it also confirms the address of an unconfirmed account. */
    private suspend fun verify(call: ApplicationCall) {
        val body = call.jsonBody()
        val answer = synchronized(lock) {
            if (body.str("type") !in setOf("magiclink", "email")) return@synchronized null
            val user = magicLinks.remove(body.str("token_hash"))?.let { users[it] } ?: return@synchronized null
            if (user.confirmedAt == null) user.confirmedAt = Instant.now()
            newSession(user)
        } ?: return call.authError(HttpStatusCode.Forbidden, "otp_expired", "Email link is invalid or has expired")
        call.respondJson(HttpStatusCode.OK, answer)
    }

    /** Called under [lock]. */
    private fun newSession(user: User): JsonObject {
        user.lastSignInAt = Instant.now()
        return issueTokens(user, Session(UUID.randomUUID().toString(), user.id))
    }

    /** Called under [lock]. */
    private fun issueTokens(user: User, session: Session): JsonObject {
        val now = Instant.now()
        val expiresAt = now.plusSeconds(TOKEN_SECONDS)
        val access = jwt(buildJsonObject {
            put("sub", user.id)
            put("email", user.email)
            put("aud", "authenticated")
            put("role", "authenticated")
            put("session_id", session.id)
            put("iat", now.epochSecond)
            put("exp", expiresAt.epochSecond)
        })
        val refresh = randomToken()
        accessTokens[access] = Token(session, expiresAt)
        refreshTokens[refresh] = session
        return buildJsonObject {
            put("access_token", access)
            put("token_type", "bearer")
            put("expires_in", TOKEN_SECONDS)
            put("expires_at", expiresAt.epochSecond)
            put("refresh_token", refresh)
            put("user", userJson(user))
        }
    }

    private fun userJson(user: User, confirmationSent: Instant? = null) = buildJsonObject {
        put("id", user.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", user.email)
        put("phone", "")
        user.confirmedAt?.let {
            put("email_confirmed_at", it.toString())
            put("confirmed_at", it.toString())
        }
        confirmationSent?.let { put("confirmation_sent_at", it.toString()) }
        user.lastSignInAt?.let { put("last_sign_in_at", it.toString()) }
        putJsonObject("app_metadata") {
            put("provider", "email")
            putJsonArray("providers") { add(JsonPrimitive("email")) }
        }
        put("user_metadata", user.metadata)
        putJsonArray("identities") {}
        put("created_at", user.createdAt.toString())
        put("updated_at", user.updatedAt.toString())
        put("is_anonymous", false)
    }

    private fun weakPassword(password: String): JsonObject? =
        if (password.length >= 6) null else buildJsonObject {
            put("code", 422)
            put("error_code", "weak_password")
            put("msg", "Password should be at least 6 characters.")
            putJsonObject("weak_password") { putJsonArray("reasons") { add(JsonPrimitive("length")) } }
        }

    /** Called under [lock]. */
    private fun bearerUser(call: ApplicationCall): User? =
        bearer(call)?.let { userIdForAccessToken(it) }?.let { users[it] }

    private fun bearer(call: ApplicationCall): String? =
        call.request.header("Authorization")?.removePrefix("Bearer ")?.trim()

    private suspend fun ApplicationCall.badJwt() =
        authError(HttpStatusCode.Forbidden, "bad_jwt", "invalid JWT: unable to parse or verify signature")

    private suspend fun ApplicationCall.authError(status: HttpStatusCode, code: String, message: String) =
        respondJson(status, buildJsonObject {
            put("code", status.value)
            put("error_code", code)
            put("msg", message)
        })

    // ---------------------------------------------------------------------------------------------
    // REST (PostgREST)

    private class Change(val table: String, val type: String, val record: JsonObject?, val oldRecord: JsonObject?)

    private suspend fun rest(call: ApplicationCall) {
        val table = call.parameters["table"].orEmpty()
        val keys = TABLE_KEYS[table] ?: return call.restError(
            HttpStatusCode.NotFound, "PGRST205", "Could not find the table 'public.$table' in the schema cache",
        )
        val userId = bearer(call)?.let { userIdForAccessToken(it) }
        // Every non-reserved query parameter becomes a row filter, and select is dropped, so a GET
        // always returns whole rows. PostgREST returns only the columns named in select.
        val filters = call.request.queryParameters.entries()
            .filter { it.key !in RESERVED_PARAMS }
            .flatMap { (column, values) -> values.map { column to it } }
        val prefer = call.request.header("Prefer").orEmpty()
        val method = call.request.httpMethod.value
        val body = if (method == "POST" || method == "PATCH") Json.parseToJsonElement(call.receiveText()) else null

        val changes = mutableListOf<Change>()
        var found = emptyList<JsonObject>()
        val failure: RestFailure? = synchronized(lock) {
            val list = rows.getValue(table)
            // Row-level security: a caller sees and touches only rows of its own user_id.
            val visible = { row: JsonObject -> userId != null && row.str(USER_ID) == userId && matches(row, filters) }
            // Subscriptions are the billing backend's: a user's token only reads them.
            if (table == "subscriptions" && method != "GET") return@synchronized rlsViolation(table)
            when (method) {
                "GET" -> found = list.filter(visible)
                "POST" -> {
                    val incoming = if (body is JsonArray) body.map { it.jsonObject } else listOf(body!!.jsonObject)
                    if (userId == null || incoming.any { it.str(USER_ID) != userId }) return@synchronized rlsViolation(table)
                    if (incoming.any { row -> keys.any { row[it] == null || row[it] is JsonNull } }) {
                        return@synchronized RestFailure(HttpStatusCode.BadRequest, "23502", "null value in a key column")
                    }
                    val conflict = call.request.queryParameters["on_conflict"]?.split(',') ?: keys
                    val resolution = prefer.substringAfter("resolution=", "").substringBefore(',')
                    if (resolution.isEmpty() && incoming.any { row -> list.any { sameKey(it, row, conflict) } }) {
                        return@synchronized RestFailure(HttpStatusCode.Conflict, "23505", "duplicate key value violates unique constraint")
                    }
                    for (row in incoming) {
                        val index = list.indexOfFirst { sameKey(it, row, conflict) }
                        when {
                            index < 0 -> {
                                list += row
                                changes += Change(table, "INSERT", row, null)
                            }
                            resolution == "merge-duplicates" -> {
                                val old = list[index]
                                list[index] = JsonObject(old + row)
                                changes += Change(table, "UPDATE", list[index], old)
                            }
                            // ignore-duplicates keeps the existing row.
                        }
                    }
                }
                "PATCH" -> {
                    val patch = body!!.jsonObject
                    if (patch[USER_ID] != null && patch.str(USER_ID) != userId) return@synchronized rlsViolation(table)
                    for (index in list.indices.filter { visible(list[it]) }) {
                        val old = list[index]
                        list[index] = JsonObject(old + patch)
                        changes += Change(table, "UPDATE", list[index], old)
                    }
                }
                "DELETE" -> {
                    val removed = list.filter(visible)
                    list.removeAll(removed)
                    removed.forEach { changes += Change(table, "DELETE", null, it) }
                }
                else -> return@synchronized RestFailure(HttpStatusCode.MethodNotAllowed, "PGRST117", "unsupported method $method")
            }
            null
        }
        if (failure != null) return call.restError(failure.status, failure.code, failure.message)
        publish(changes)
        // Writes answer as for Prefer: return=minimal, which is what supabase-kt asks for.
        when (method) {
            "GET" -> call.respondJson(HttpStatusCode.OK, JsonArray(found))
            "POST" -> call.respond(HttpStatusCode.Created, "")
            else -> call.respond(HttpStatusCode.NoContent)
        }
    }

    private class RestFailure(val status: HttpStatusCode, val code: String, val message: String)

    private fun rlsViolation(table: String) = RestFailure(
        HttpStatusCode.Forbidden, "42501", "new row violates row-level security policy for table \"$table\"",
    )

    private suspend fun ApplicationCall.restError(status: HttpStatusCode, code: String, message: String) =
        respondJson(status, buildJsonObject {
            put("code", code)
            put("details", JsonNull)
            put("hint", JsonNull)
            put("message", message)
        })

    /** PostgREST filters `column=eq.value`, all of which must hold. */
    private fun matches(row: JsonObject, filters: List<Pair<String, String>>): Boolean =
        filters.all { (column, expression) -> matches(row, column, expression) }

    private fun matches(row: JsonObject, column: String, expression: String): Boolean {
        val value = row[column]?.let { if (it is JsonPrimitive && it !is JsonNull) it.content else null }
        val operator = expression.substringBefore('.')
        // Only eq filters are understood: any other operator throws, and guarded turns that into a
        // 400. PostgREST accepts many operators, such as neq, gt, lt, in and is, and Realtime
        // filters accept several of them too.
        require(operator == "eq") { "unsupported filter operator $operator" }
        return value == expression.substringAfter('.')
    }

    private fun sameKey(a: JsonObject, b: JsonObject, columns: List<String>) = columns.all { a[it] == b[it] }

    // ---------------------------------------------------------------------------------------------
    // Realtime (Phoenix channels, protocol vsn 2.0.0 as supabase-kt 3.7 uses: text frames are arrays
    // [join_ref, ref, topic, event, payload])

    private suspend fun realtime(session: DefaultWebSocketServerSession) {
        if (session.call.request.queryParameters["apikey"] != anonKey) return
        val socket = Socket(session)
        sockets += socket
        try {
            for (frame in session.incoming) {
                if (frame !is Frame.Text) continue
                val (joinRef, ref, topic, event, payload) = Json.parseToJsonElement(frame.readText()).jsonArray
                val topicName = topic.jsonPrimitive.content
                val joinRefText = joinRef.jsonPrimitive.contentOrNull
                val refText = ref.jsonPrimitive.contentOrNull
                when (event.jsonPrimitive.content) {
                    "heartbeat" -> socket.reply(joinRefText, refText, topicName, buildJsonObject {})
                    "phx_join" -> {
                        val config = payload.jsonObject["config"]?.jsonObject
                        val requested = config?.get("postgres_changes")?.jsonArray.orEmpty()
                        val changes = requested.map { JsonObject(it.jsonObject + ("id" to JsonPrimitive(changeIds.incrementAndGet()))) }
                        val token = payload.jsonObject.str("access_token")
                        socket.joins[topicName] = Join(joinRefText ?: refText, token?.let { userIdForAccessToken(it) }, changes)
                        socket.reply(joinRefText, refText, topicName, buildJsonObject { put("postgres_changes", JsonArray(changes)) })
                    }
                    "access_token" -> {
                        val token = payload.jsonObject.str("access_token")
                        socket.joins[topicName]?.userId = token?.let { userIdForAccessToken(it) }
                    }
                    "phx_leave" -> {
                        socket.joins.remove(topicName)
                        socket.reply(joinRefText, refText, topicName, buildJsonObject {})
                    }
                }
            }
        } finally {
            sockets -= socket
        }
    }

    private suspend fun Socket.reply(joinRef: String?, ref: String?, topic: String, response: JsonObject) =
        send(joinRef, ref, topic, "phx_reply", buildJsonObject {
            put("status", "ok")
            put("response", response)
        })

    private suspend fun Socket.send(joinRef: String?, ref: String?, topic: String, event: String, payload: JsonObject) {
        val text = buildJsonArray {
            add(JsonPrimitive(joinRef))
            add(JsonPrimitive(ref))
            add(JsonPrimitive(topic))
            add(JsonPrimitive(event))
            add(payload)
        }.toString()
        runCatching { session.outgoing.send(Frame.Text(text)) }
    }

    /** Sends each change to the joined channels whose postgres_changes match it and whose user owns the row. */
    private suspend fun publish(changes: List<Change>) {
        for (change in changes) {
            val row = change.record ?: change.oldRecord ?: continue
            for (socket in sockets) {
                for ((topic, join) in socket.joins) {
                    if (join.userId == null || row.str(USER_ID) != join.userId) continue
                    val ids = join.changes.filter { sub ->
                        sub.str("schema") == "public" &&
                            sub.str("table") == change.table &&
                            sub.str("event").let { it == "*" || it == change.type } &&
                            sub.str("filter").let { filter ->
                                filter == null || matches(row, filter.substringBefore('='), filter.substringAfter('='))
                            }
                    }.map { it["id"]!! }
                    if (ids.isEmpty()) continue
                    socket.send(join.joinRef, null, topic, "postgres_changes", buildJsonObject {
                        put("ids", JsonArray(ids))
                        putJsonObject("data") {
                            put("type", change.type)
                            put("schema", "public")
                            put("table", change.table)
                            // The timestamp is taken when the change is sent, not when the write
                            // happened, unlike Realtime, which reports the transaction's commit
                            // time.
                            put("commit_timestamp", Instant.now().toString())
                            putJsonArray("columns") {
                                // Every column is reported with type text here, whatever its JSON
                                // value. Realtime reports each column's actual Postgres type.
                                for (name in row.keys) add(buildJsonObject { put("name", name); put("type", "text") })
                            }
                            change.record?.let { put("record", it) }
                            change.oldRecord?.let { put("old_record", it) }
                            put("errors", JsonNull)
                        }
                    })
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    private fun jwt(claims: JsonObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(claims.toString().toByteArray())
        // The signature part is random bytes, not an HS256 MAC over the header and payload, so
        // nothing outside this stub can verify these tokens. A real Supabase JWT carries a
        // signature made with the project's key.
        return "$header.$payload.${randomToken()}"
    }

    private fun randomToken(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))

    private suspend fun ApplicationCall.jsonBody(): JsonObject =
        receiveText().takeIf { it.isNotBlank() }?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

    private suspend fun ApplicationCall.respondJson(status: HttpStatusCode, body: JsonElement) =
        respondText(body.toString(), ContentType.Application.Json, status)

    /** A malformed request answers 400 instead of dropping the connection. */
    private suspend fun ApplicationCall.guarded(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            respondJson(HttpStatusCode.BadRequest, buildJsonObject {
                put("code", "PGRST100")
                put("error_code", "validation_failed")
                put("message", e.message)
                put("msg", e.message)
            })
        }
    }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private companion object {
        const val USER_ID = "user_id"
        const val TOKEN_SECONDS = 3_600L

        /** Each table the cloud backend uses, with its primary key. */
        val TABLE_KEYS = mapOf(
            "sources" to listOf(USER_ID, "id"),
            "profiles" to listOf(USER_ID, "id"),
            "favorites" to listOf(USER_ID, "profile_id", "content_id"),
            "watch_later" to listOf(USER_ID, "profile_id", "content_id"),
            "watch_progress" to listOf(USER_ID, "profile_id", "content_id"),
            "devices" to listOf(USER_ID, "id"),
            "subscriptions" to listOf(USER_ID),
        )

        /** Query parameters that are not row filters. */
        val RESERVED_PARAMS = setOf("select", "on_conflict", "columns")
    }
}
