/*
 * Shows the given recently added VOD groups as a titled rail, drawing each one with
 * RecentVodGroupPoster.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.core.catalog.VODGroup
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.Strings

/** Rail de películas recién añadidas. */
@Composable
private fun LazyItemScope.RecentlyAddedRail(s: Strings, recent: List<VODGroup>, vm: MainViewModel, actions: ContentActions) {
    // The key lambda gives Rail each group's id as that item's key.
    Rail(title = s.recentlyAddedMovies, items = recent, key = { it.id }) { g ->
        RecentVodGroupPoster(g, vm, actions)
    }
}
