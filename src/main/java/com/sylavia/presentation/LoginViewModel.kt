package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.AccountStore
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.network.M3UException
import com.sylavia.core.network.M3UParser
import com.sylavia.core.network.XtreamException
import com.sylavia.core.network.xtreamClient
import com.sylavia.presentation.i18n.LoginError
import io.ktor.client.HttpClient
import java.net.URI
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * The form that adds an IPTV source, or edits the one given by [sourceId] (pre-filled from
 * [initialAccount] and [sourceName]), in Compose state. [connect] checks the source with the
 * server, sending [userAgent] when set, and saves it in [store].
 */
class LoginViewModel(
    private val store: AccountStore,
    private val httpClient: HttpClient,
    private val userAgent: () -> String?,
    initialAccount: Account?,
    private val sourceId: String?,
    sourceName: String?,
) {
    /** Kind of source the form describes; the order is the order of the tabs. */
    enum class Mode { Xtream, M3U }

    var sourceName: String by mutableStateOf(sourceName.orEmpty())
    var mode: Mode by mutableStateOf(if (initialAccount?.type == AccountType.M3U) Mode.M3U else Mode.Xtream)

    /** Xtream server as `http://host:port`. */
    var hostAndPort: String by mutableStateOf(
        initialAccount?.host?.let { host -> host + initialAccount.port?.let { ":$it" }.orEmpty() }.orEmpty(),
    )
    var username: String by mutableStateOf(initialAccount?.username.orEmpty())
    var password: String by mutableStateOf(initialAccount?.password.orEmpty())
    var m3uURL: String by mutableStateOf(initialAccount?.m3uURL.orEmpty())

    /** True once every field of the current mode is filled in. */
    val canSubmit: Boolean
        get() = when (mode) {
            Mode.Xtream -> hostAndPort.isNotBlank() && username.isNotBlank() && password.isNotBlank()
            Mode.M3U -> m3uURL.isNotBlank()
        }

    var isConnecting: Boolean by mutableStateOf(false)
        private set

    /** Why the last [connect] failed; null after a success or before any attempt. */
    var error: LoginError? by mutableStateOf(null)
        private set

    /**
     * Validates the form, checks the source with its server and saves it: an edited source keeps
     * its id and place, a new one is added and becomes the active source. Returns the saved source,
     * or null with [error] set.
     */
    suspend fun connect(): IPTVSource? {
        error = null
        val account = formAccount() ?: return null
        isConnecting = true
        try {
            when (account.type) {
                AccountType.Xtream -> xtreamClient(account, userAgent(), httpClient)!!.checkAccount()
                AccountType.M3U -> M3UParser.fetchAndParse(account.m3uURL!!, userAgent(), httpClient)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: XtreamException) {
            error = LoginError.Xtream(e.error)
            return null
        } catch (e: M3UException) {
            error = LoginError.M3U(e.error)
            return null
        } catch (e: Exception) {
            error = LoginError.Unknown
            return null
        } finally {
            isConnecting = false
        }
        val source = IPTVSource(
            id = sourceId ?: UUID.randomUUID().toString().uppercase(Locale.ROOT),
            name = sourceName.trim().ifEmpty { defaultName(account) },
            account = account,
        )
        store.upsertSource(source)
        if (sourceId == null) store.setActiveSourceId(source.id)
        return source
    }

    /** The account the form describes, or null with [error] set when a field is missing or malformed. */
    private fun formAccount(): Account? {
        if (!canSubmit) {
            error = LoginError.MissingFields
            return null
        }
        return when (mode) {
            Mode.Xtream -> {
                val text = hostAndPort.trim()
                val uri = runCatching { URI(if ("://" in text) text else "http://$text") }.getOrNull()
                if (uri?.host == null || uri.port == -1 || uri.scheme !in setOf("http", "https")) {
                    error = LoginError.InvalidHost
                    return null
                }
                Account(
                    type = AccountType.Xtream,
                    host = "${uri.scheme}://${uri.host}",
                    port = uri.port,
                    username = username.trim(),
                    password = password,
                )
            }
            Mode.M3U -> {
                val url = m3uURL.trim()
                val uri = runCatching { URI(url) }.getOrNull()
                if (uri?.host == null || uri.scheme !in setOf("http", "https")) {
                    error = LoginError.InvalidM3UUrl
                    return null
                }
                Account(type = AccountType.M3U, m3uURL = url)
            }
        }
    }

    /** The server's host name, for a source saved without a name. */
    private fun defaultName(account: Account): String =
        URI(account.host ?: account.m3uURL!!).host
}
