package com.sylavia.android.ui

import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.LiveVariant
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.WatchProgress

/** What a content context menu acts on: a catalog row or a watch-progress item. */
sealed interface ContentMenuTarget {
    /**
     * Carries the shown variant beside its group, since the group alone doesn't record which
     * variant is displayed.
     */
    data class Live(val group: LiveChannelGroup, val shown: LiveVariant) : ContentMenuTarget
    data class Vod(val group: VODGroup) : ContentMenuTarget
    data class Series(val group: SeriesGroup) : ContentMenuTarget
    /**
     * Wraps a watch-progress item rather than a catalog group.
     */
    data class Progress(val item: WatchProgress) : ContentMenuTarget
}
