package com.sylavia.android.ui

import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.LiveVariant
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.WatchProgress
import com.sylavia.presentation.PlayerRequest

/**
 * Callbacks for playing and opening catalog content.
 */
class ContentActions(
    val playLive: (LiveChannelGroup, LiveVariant) -> Unit,
    val play: (PlayerRequest) -> Unit,
    val openVOD: (VODGroup) -> Unit,
    val openSeries: (SeriesGroup) -> Unit,
    val resume: (WatchProgress) -> Unit,
    val openMenu: (ContentMenuTarget) -> Unit,
)
