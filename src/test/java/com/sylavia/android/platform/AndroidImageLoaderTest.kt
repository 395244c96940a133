package com.sylavia.android.platform

import android.app.Application
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.stubs.IptvStub
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: the app's own would start sync and the update check.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidImageLoaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val http = HttpClient(OkHttp)
    private val iptv = IptvStub(File("stubs/data/iptv/catalog.json")).start()

    /**
     * Each call builds a new CacheManager on a new temporary folder, so no loader reuses an image
     * that another loader cached.
     */
    private fun loader() = AndroidImageLoader(CacheManager(JvmFileStorage(tmp.newFolder())), http)

    @After
    fun tearDown() {
        iptv.stop()
        http.close()
    }

    @Test
    fun decodesDownsampledToAboutTheAskedWidth() = runBlocking {
        // The channel logo is a 20x30 PNG.
        val image = loader().load("${iptv.baseUrl}/images/blue.png", 10)
        // A 20x30 image asked at width 10 is scaled by half, which keeps the 2:3 ratio and gives
        // 10x15.
        assertEquals(10, image.width)
        assertEquals(15, image.height)
    }

    @Test
    fun missingImageThrows() = runBlocking {
        val failure = runCatching { loader().load("${iptv.baseUrl}/images/missing.png", 10) }.exceptionOrNull()
        // The test expects a missing image to surface as an IllegalStateException, not as an empty
        // image.
        assertTrue(failure is IllegalStateException)
    }
}
