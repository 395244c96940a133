package com.sylavia.core.sync

import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/** Pro plans sold at checkout; the declaration order is the order of the plan cards. */
enum class BillingPlan { Monthly, Yearly, Lifetime }

/** Where the customer portal opens: changing the plan, or cancelling the subscription. */
enum class BillingPortalFlow { Update, Cancel }

/** Why the billing service could not hand out a link. */
sealed class BillingException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /** The account already has an active Pro subscription (HTTP 409). */
    class AlreadyPro : BillingException("already pro")

    /** The billing service could not be reached. */
    class Network(cause: Throwable) : BillingException(cause.message, cause)

    /** No usable access token, or the service rejected it (HTTP 401/403). */
    object Unauthorized : BillingException("unauthorized")

    /** Any other answer: an error status or a body without a link. */
    class Server(message: String) : BillingException(message)
}

/**
 * Client of the billing service, which creates the links the app opens in the browser.
 *
 * Every call is `POST {zolt.billing.url}/<endpoint>` with a JSON body, the user's Supabase access
 * token as `Authorization: Bearer`, and the 2-letter interface language; the answer is
 * `{"url": "https://…"}`:
 * - `/checkout` `{"plan": "monthly"|"yearly"|"lifetime", "lang"}`: a payment page for the plan.
 * - `/portal` `{"flow": "update"|"cancel", "lang", "plan"?}`: the customer portal, opened on a plan
 *   change (to `plan` when given) or on cancellation.
 * - `/account-link` `{"path", "lang"}`: the account website at `path` ("", "/security",
 *   "/subscription", "/delete"), signed in through a hand-off token in the URL.
 *
 * Statuses map to [BillingException]: 401/403 → [BillingException.Unauthorized], 409 →
 * [BillingException.AlreadyPro], any other non-2xx → [BillingException.Server]; no answer →
 * [BillingException.Network]. The service only hands out links: payment confirmation reaches the
 * app through the subscriptions table, never through this client.
 */
class BillingClient(private val http: HttpClient) {
    private val baseUrl = System.getProperty("zolt.billing.url", "https://billing.example-app.example").trimEnd('/')

    /** Creates a checkout session for [plan] and returns its payment page URL. */
    suspend fun createCheckout(plan: BillingPlan, language: String, accessToken: String): String =
        link("/checkout", accessToken, buildJsonObject {
            put("plan", plan.name.lowercase())
            put("lang", language)
        })

    /** Creates a customer portal session for [flow] (towards [plan] when given) and returns its URL. */
    suspend fun createPortal(
        flow: BillingPortalFlow,
        language: String,
        accessToken: String,
        plan: BillingPlan? = null,
    ): String =
        link("/portal", accessToken, buildJsonObject {
            put("flow", flow.name.lowercase())
            put("lang", language)
            if (plan != null) put("plan", plan.name.lowercase())
        })

    /** Returns a signed-in link to the account website page at [path] ("" for its root). */
    suspend fun createAccountLink(path: String, language: String, accessToken: String): String =
        link("/account-link", accessToken, buildJsonObject {
            put("path", path)
            put("lang", language)
        })

    private suspend fun link(endpoint: String, accessToken: String, body: JsonObject): String {
        val reply = http.callService(HttpMethod.Post, baseUrl + endpoint, accessToken, body) {
            BillingException.Network(it)
        }
        when (reply.status) {
            401, 403 -> throw BillingException.Unauthorized
            409 -> throw BillingException.AlreadyPro()
            !in 200..299 -> throw BillingException.Server("billing answered ${reply.status}")
        }
        return reply.string("url") ?: throw BillingException.Server("no url in the billing answer")
    }
}

/** Status and JSON object body (null when the body is not one) of a service call. */
internal class ServiceReply(val status: Int, val json: JsonObject?) {
    /** The string field [key] of the body, or null. */
    fun string(key: String): String? = runCatching { json?.get(key)?.jsonPrimitive?.contentOrNull }.getOrNull()
}

/**
 * Sends one JSON call and returns its status and body whatever the status. A failure to reach the
 * service is thrown as [unreachable] of the cause; cancellation passes through.
 */
internal suspend fun HttpClient.callService(
    method: HttpMethod,
    url: String,
    accessToken: String?,
    body: JsonObject?,
    query: Map<String, String> = emptyMap(),
    unreachable: (Exception) -> Exception,
): ServiceReply {
    val (status, text) = try {
        val response = request(url) {
            this.method = method
            expectSuccess = false
            query.forEach { (key, value) -> parameter(key, value) }
            if (accessToken != null) bearerAuth(accessToken)
            if (body != null) setBody(TextContent(body.toString(), ContentType.Application.Json))
        }
        response.status.value to response.bodyAsText()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        throw unreachable(e)
    }
    return ServiceReply(status, runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull())
}
