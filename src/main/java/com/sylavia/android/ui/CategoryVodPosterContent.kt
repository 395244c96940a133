/*
 * Adapts VODPoster into a composable (VODGroup) -> Unit value that keeps the view model and
 * actions, so a caller only supplies the group.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.VODGroup
import com.sylavia.presentation.MainViewModel

internal class CategoryVodPosterContent(
    private val viewModel: MainViewModel,
    private val actions: ContentActions,
) : @Composable (VODGroup) -> Unit {
    @Composable
    override fun invoke(group: VODGroup) = VODPoster(group, viewModel, actions)
}
