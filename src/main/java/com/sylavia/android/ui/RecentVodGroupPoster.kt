/*
 * Draws one recently added VOD group by passing it unchanged to VODPoster.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.VODGroup
import com.sylavia.presentation.MainViewModel

@Composable
internal fun RecentVodGroupPoster(
    g: VODGroup,
    vm: MainViewModel,
    actions: ContentActions,
) {
    VODPoster(g, vm, actions)
}
