package com.sylavia.android.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.sylavia.core.model.ContentType
import com.sylavia.designsystem.components.DSImageLoader
import com.sylavia.presentation.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Carga en paralelo todos los pósteres del primer pantallazo del [type] dado. */
internal suspend fun CoroutineScope.loadFirstScreenPosters(
    type: ContentType,
    vm: MainViewModel,
    loader: DSImageLoader,
): List<Result<ImageBitmap>> = firstScreenPosterURLs(type, vm)
    .map { url -> async { loadPoster(loader, url) } }
    .awaitAll()
