package com.sylavia.android.platform.update

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sylavia.stubs.UpdateFeedStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: the app's own would start sync and the real update check.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DirectApkUpdaterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val http = HttpClient(OkHttp)
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)
    private val stubs = mutableListOf<UpdateFeedStub>()

    /** The sample feed offers 0.1.3 (build 103) to this 0.1.2 (build 102). */
    private val sample = File("stubs/data/update")

    @After
    fun tearDown() {
        stubs.forEach { it.stop() }
        http.close()
        job.cancel()
    }

    /** An updater on a fresh stand-in for [folder], started: its first check is launched. */
    private fun started(folder: File = sample): DirectApkUpdater {
        val stub = UpdateFeedStub(folder).start().also { stubs += it }
        return DirectApkUpdater(context, http, stub.feedUrl, "0.1.2", 102) {}.also { it.start(scope); settle() }
    }

    /** Waits until every step launched on [scope] has finished. */
    private fun settle() = runBlocking { job.children.toList().joinAll() }

    @Test
    fun newerBuildIsOfferedAndDownloadsToReady() {
        val updater = started()
        assertEquals(ApkUpdateState.Available("0.1.3"), updater.state)
        updater.download()
        settle()
        assertEquals(ApkUpdateState.Ready("0.1.3"), updater.state)
        assertArrayEquals(
            File(sample, "zolt-0.1.3.apk").readBytes(),
            File(context.filesDir, "updates/update.apk").readBytes(),
        )
    }

    @Test
    fun equalOrOlderBuildIsUpToDate() {
        for (build in listOf(102, 101)) {
            val folder = tmp.newFolder()
            File(folder, "latest.json").writeText("""{"version": "0.1.$build", "build": $build, "url": "x.apk"}""")
            assertEquals(ApkUpdateState.UpToDate, started(folder).state)
        }
    }

    @Test
    fun dismissedVersionIsRememberedAcrossLaunches() {
        started().setDismissedVersion("0.1.3")
        // The next launch finds the same build; the open-time offer is suppressed for it.
        val next = started()
        assertEquals(ApkUpdateState.Available("0.1.3"), next.state)
        assertEquals("0.1.3", next.dismissedVersion)
    }
}
