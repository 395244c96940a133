/*
 * Checks that DSRemoteImage, given a loader through LocalDSImageLoader, swaps its fallback for an
 * image the IPTV stub serves, and keeps the fallback when the load of a URL fails. Each test
 * instance starts its own stub server and OkHttp-backed Ktor client, and tearDown shuts both down.
 * The loader caches into a newly created temporary directory, so no earlier download can answer
 * the request.
 */
package com.sylavia.designsystem

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import com.sylavia.android.platform.AndroidImageLoader
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.designsystem.components.DSRemoteImage
import com.sylavia.designsystem.components.LocalDSImageLoader
import com.sylavia.stubs.IptvStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: the app's own would start sync and the update check.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DSRemoteImageTest {
    @get:Rule
    val compose = createComposeRule()

    private val http = HttpClient(OkHttp)
    /**
     * Started as the instance is built, so baseUrl is ready before setContent reads it.
     */
    private val iptv = IptvStub(File("stubs/data/iptv/catalog.json")).start()

    @After
    fun tearDown() {
        iptv.stop()
        http.close()
    }

    @Test
    fun showsTheServedImageAndFallsBackOnAFailedUrl() {
        val loader = AndroidImageLoader(CacheManager(JvmFileStorage(Files.createTempDirectory("img").toFile())), http)
        compose.setContent {
            CompositionLocalProvider(LocalDSImageLoader provides loader) {
                Column {
                    // Its fallback text is what the wait below watches disappear.
                    DSRemoteImage("${iptv.baseUrl}/images/blue.png", Modifier.size(40.dp), fallback = { Text("served") })
                    DSRemoteImage("${iptv.baseUrl}/images/missing.png", Modifier.size(40.dp), fallback = { Text("missing") })
                }
            }
        }
        // The fallback shows while loading; the served image then replaces it.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("served") == 0 }
        // Checked once the served image is in, so the failed load has kept its fallback.
        compose.onNodeWithText("missing").assertExists()
    }

    /**
     * Counts matching nodes instead of asserting, so waitUntil can poll without throwing while the
     * text still shows.
     */
    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
