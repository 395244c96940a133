/*
 * Shows the view model's trending VOD groups as a titled rail, drawing each with
 * TrendingVodGroupPoster.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.Strings

/** Rail de películas en tendencia del hub. */
@Composable
private fun LazyItemScope.TrendingNowRail(s: Strings, vm: MainViewModel, actions: ContentActions) {
    // Items come straight from vm.hubTrendingVOD rather than from a parameter, each keyed by its
    // id.
    Rail(title = s.trendingNow, items = vm.hubTrendingVOD, key = { it.id }) { g ->
        TrendingVodGroupPoster(g, vm, actions)
    }
}
