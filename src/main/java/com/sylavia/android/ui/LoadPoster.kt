package com.sylavia.android.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.sylavia.designsystem.components.DSImageLoader

/** Carga un póster mediante [loader] y captura su `Result` sin relanzar excepciones. */
internal suspend fun loadPoster(
    loader: DSImageLoader,
    url: String,
): Result<ImageBitmap> = runCatching { loader.load(url, 400) }
