/*
 * Checks SourceTester.test against IptvStub, which serves a catalog read from a JSON file. One
 * stub, started once for the class, is shared by all the tests. A working source returns counts in
 * a SourceTestResult. A failing one throws XtreamException or M3UException, and the failure helper
 * extracts that exception's error kind.
 */
package com.sylavia.core.network

import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.stubs.IptvStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test

class SourceTesterTest {

    companion object {
        private lateinit var stub: IptvStub
        private val http = createHttpClient()

        @BeforeClass @JvmStatic
        fun start() {
            stub = IptvStub(File("stubs/data/iptv/catalog.json")).start()
        }

        @AfterClass @JvmStatic
        fun stop() = stub.stop()
    }

    /**
     * Builds an Xtream account for the stub's port and username, with the stub's password unless
     * another one is given.
     */
    private fun xtream(stub: IptvStub, password: String = stub.password) =
        Account(AccountType.Xtream, "http://127.0.0.1", stub.port, stub.username, password)

    private fun failure(account: Account): Any {
        val e = assertThrows(Exception::class.java) { runBlocking { SourceTester.test(account, null, http) } }
        // Any exception other than these two types makes the cast throw, which fails the test.
        return (e as? XtreamException)?.error ?: (e as M3UException).error
    }

    @Test
    fun goodSourcesAreCounted() = runBlocking {
        assertEquals(SourceTestResult(4, 4, 3), SourceTester.test(xtream(stub), "ZoltTest/1", http))
        // The playlist lists 4 channels, 4 movies and 7 episodes, all counted as live.
        val m3u = Account(AccountType.M3U, m3uURL = stub.playlistUrl)
        assertEquals(SourceTestResult(15, 0, 0), SourceTester.test(m3u, null, http))
    }

    @Test
    fun badSourcesGiveTheirErrorKind() {
        assertEquals(XtreamError.InvalidCredentials, failure(xtream(stub, "wrong")))
        // Nothing listens on port 1, so the connection fails and maps to HostUnreachable.
        assertEquals(M3UError.HostUnreachable, failure(Account(AccountType.M3U, m3uURL = "http://127.0.0.1:1/list.m3u")))
        // createTempFile reserves a unique name; deleting that file and making a directory in its
        // place gives a scratch folder.
        val dir = File.createTempFile("iptv", "").apply { delete(); mkdirs() }
        val expired = File(dir, "catalog.json").apply {
            // Copies the catalog with the null expDate replaced by a fixed number, so the stub
            // reports an expiry that SourceTester maps to SubscriptionExpired.
            writeText(File("stubs/data/iptv/catalog.json").readText().replace("\"expDate\": null", "\"expDate\": 1000"))
        }
        val expiredStub = IptvStub(expired).start()
        try {
            assertEquals(XtreamError.SubscriptionExpired, failure(xtream(expiredStub)))
        } finally {
            // The second stub is stopped and the folder removed even if the assertion fails.
            expiredStub.stop()
            dir.deleteRecursively()
        }
    }
}
