package com.sylavia.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * An image loaded from [url] through [LocalDSImageLoader] at about [width] (or [widthPx], or
 * [targetSizePx]) pixels wide and drawn with [contentScale]. Until it has loaded, and for a
 * missing URL or loader or a failed load, [fallback] (or [placeholder]) is shown centred instead.
 */
@Composable
fun DSRemoteImage(
    url: String? = null,
    modifier: Modifier = Modifier,
    width: Int = 400,
    contentScale: ContentScale = ContentScale.Crop,
    placeholder: (@Composable () -> Unit)? = null,
    widthPx: Int? = null,
    targetSizePx: Int? = null,
    fallback: (@Composable () -> Unit)? = null,
) {
    val loader = LocalDSImageLoader.current
    val sizePx = widthPx ?: targetSizePx ?: width
    var image by remember(loader, url, sizePx) { mutableStateOf<ImageBitmap?>(null) }
    if (loader != null && !url.isNullOrBlank()) {
        LaunchedEffect(loader, url, sizePx) {
            image = runCatching { loader.load(url, sizePx) }.getOrNull()
        }
    }
    Box(modifier, contentAlignment = Alignment.Center) {
        val bitmap = image
        if (bitmap != null) {
            Image(bitmap, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = contentScale)
        } else {
            (fallback ?: placeholder)?.invoke()
        }
    }
}
