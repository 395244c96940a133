/*
 * Draws a series group by passing it, the view model and actions straight to SeriesPoster.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.presentation.MainViewModel

@Composable
private fun SeriesGroupPoster(
    g: SeriesGroup,
    vm: MainViewModel,
    actions: ContentActions,
) {
    SeriesPoster(g, vm, actions)
}
