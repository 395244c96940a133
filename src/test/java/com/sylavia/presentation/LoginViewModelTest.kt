/*
 * Checks that LoginViewModel.connect contacts the Xtream server before storing anything: a wrong
 * password gives null, an invalid-credentials error and an empty store, while the right one
 * returns a source that is saved and made the active account. Each test instance starts its own
 * IPTV server and a store in a fresh temporary directory, and tearDown closes the HTTP client and
 * stops the server.
 */
package com.sylavia.presentation

import com.sylavia.core.cache.AccountStore
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.core.network.XtreamError
import com.sylavia.presentation.i18n.LoginError
import com.sylavia.stubs.IptvStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The source form checks an Xtream account with its server before saving it. */
class LoginViewModelTest {
    private val iptv = IptvStub(File("stubs/data/iptv/catalog.json")).start()
    private val http = HttpClient(OkHttp)
    /**
     * A new temporary directory per instance, so loadSources starts empty.
     */
    private val store = AccountStore(JvmFileStorage(Files.createTempDirectory("login").toFile()))

    @After
    fun tearDown() {
        http.close()
        iptv.stop()
    }

    /**
     * Host, port and username always match the server, so a failed connect can only come from the
     * password.
     */
    private fun form(password: String) =
        LoginViewModel(store, http, { "TestAgent/1" }, initialAccount = null, sourceId = null, sourceName = null).apply {
            hostAndPort = "http://127.0.0.1:${iptv.port}"
            username = iptv.username
            this.password = password
        }

    @Test
    fun connectsAnXtreamSourceAndRefusesAWrongPassword() = runBlocking {
        val wrong = form("not-the-password")
        assertNull(wrong.connect())
        assertEquals(LoginError.Xtream(XtreamError.InvalidCredentials), wrong.error)
        assertTrue(store.loadSources().isEmpty())

        val source = form(iptv.password).connect()!!
        assertEquals("127.0.0.1", source.name)
        assertEquals(iptv.port, source.account.port)
        assertEquals(listOf(source), store.loadSources())
        assertEquals(source.account, store.loadActiveAccount())
    }
}
