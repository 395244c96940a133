package com.sylavia.designsystem.components

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.ImageBitmap

/** Loads remote images for [DSRemoteImage] and warms its cache ahead of time. */
interface DSImageLoader {
    /** Returns the image at [url], decoded for a width of about [sizePx] pixels; throws on failure. */
    suspend fun load(url: String, sizePx: Int): ImageBitmap

    /** Loads [urls] ahead of time so later [load] calls hit the cache; failures are ignored. */
    suspend fun prefetch(urls: List<String>)
}

/** The app's image loader; null when none is provided (images then show their fallback). */
val LocalDSImageLoader = staticCompositionLocalOf<DSImageLoader?> { null }
