package com.sylavia.presentation

import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.Channel

/** Matches of one global search, per section; the no-argument value means "no results". */
data class GlobalSearchResults(
    val live: List<Channel> = emptyList(),
    val vod: List<VODGroup> = emptyList(),
    val series: List<SeriesGroup> = emptyList(),
    val liveGroups: List<LiveChannelGroup> = emptyList(),
) {
    /**
     * True when no section the search screen lists has a match: live channels are listed through
     * their groups, so [live] alone does not count.
     */
    fun isEmpty(): Boolean = liveGroups.isEmpty() && vod.isEmpty() && series.isEmpty()
}
