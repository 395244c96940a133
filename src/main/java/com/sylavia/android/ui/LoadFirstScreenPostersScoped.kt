package com.sylavia.android.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.sylavia.core.model.ContentType
import com.sylavia.designsystem.components.DSImageLoader
import com.sylavia.presentation.MainViewModel
import kotlinx.coroutines.coroutineScope

/**
 * Carga **todos** los pósteres del primer pantallazo en paralelo.
 */
internal suspend fun loadFirstScreenPostersScoped(
    type: ContentType,
    vm: MainViewModel,
    loader: DSImageLoader,
): List<Result<ImageBitmap>> = coroutineScope { loadFirstScreenPosters(type, vm, loader) }
