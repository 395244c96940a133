package com.sylavia.core.player

/** One row of a track menu: its [id] within its list (-1 means "none") and the shown [label]. */
data class MediaTrack(val id: Int, val label: String)
