package com.sylavia.android.platform

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.sylavia.core.cache.CacheManager
import com.sylavia.designsystem.components.DSImageLoader
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The app's [DSImageLoader]: downloads over the shared [httpClient], decodes with BitmapFactory
 * downsampled to about the asked width, and keeps the decoded bitmaps in a memory LRU keyed by URL
 * and width. [cacheManager] has no image storage, so nothing is cached on disk.
 */
class AndroidImageLoader(cacheManager: CacheManager, private val httpClient: HttpClient) : DSImageLoader {

    /** An eighth of the heap, counted in bitmap bytes. */
    private val memory = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    override suspend fun load(url: String, sizePx: Int): ImageBitmap {
        val key = "$sizePx $url"
        memory.get(key)?.let { return it.asImageBitmap() }
        val response = httpClient.get(url)
        check(response.status.isSuccess()) { "$url: HTTP ${response.status}" }
        val bytes = response.bodyAsBytes()
        val bitmap = withContext(Dispatchers.Default) { decode(bytes, sizePx) }
            ?: throw IllegalStateException("$url: not a decodable image")
        memory.put(key, bitmap)
        return bitmap.asImageBitmap()
    }

    /** Loads at the poster size, so the hub's first posters come from memory; failures are dropped. */
    override suspend fun prefetch(urls: List<String>) {
        coroutineScope {
            urls.map { async { runCatching { load(it, PREFETCH_SIZE_PX) } } }.awaitAll()
        }
    }

    /**
     * Halves the decode size while it stays at least [sizePx] wide: a 1000 px wide image asked at
     * 400 decodes 500 px wide. Null when the bytes are not an image.
     */
    private fun decode(bytes: ByteArray, sizePx: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= sizePx) sample *= 2
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    private companion object {
        /** The width the hub's poster cells ask for. */
        const val PREFETCH_SIZE_PX = 400
    }
}
