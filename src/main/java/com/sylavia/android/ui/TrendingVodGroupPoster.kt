/*
 * Draws a trending VOD group by handing it, with vm and actions, to VODPoster.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.VODGroup
import com.sylavia.presentation.MainViewModel

@Composable
internal fun TrendingVodGroupPoster(
    g: VODGroup,
    vm: MainViewModel,
    actions: ContentActions,
) {
    VODPoster(g, vm, actions)
}
