package com.sylavia.presentation

import com.sylavia.core.model.WatchProgress
import com.sylavia.core.player.VideoAspectMode
import com.sylavia.presentation.i18n.Strings

/** The player menu label of a video scale [mode]. */
fun aspectLabel(mode: VideoAspectMode, strings: Strings): String = when (mode) {
    VideoAspectMode.Auto -> strings.aspectAuto
    VideoAspectMode.Fill -> strings.aspectFill
    VideoAspectMode.Stretch -> strings.aspectStretch
}

/** Short episode code, e.g. "S1 E3", the form the player's episode list uses. */
fun episodeCode(season: Int, episode: Int): String = "S$season E$episode"

/**
 * The continue-watching title: for an episode with a known season and number, the series title
 * with the episode code ("Show · S1 E3"); otherwise the saved title.
 */
val WatchProgress.displayTitle: String
    get() {
        val series = seriesTitle ?: return title
        val s = season ?: return title
        val e = episodeNumber ?: return title
        return "$series · ${episodeCode(s, e)}"
    }

/** A resume position as `m:ss` or `h:mm:ss`; fractions are dropped, negatives read as 0. */
fun formatResumeTime(seconds: Double): String {
    val total = seconds.toLong().coerceAtLeast(0L)
    val hours = total / 3600
    return if (hours > 0) {
        "%d:%02d:%02d".format(hours, total % 3600 / 60, total % 60)
    } else {
        "%d:%02d".format(total / 60, total % 60)
    }
}

/** A running time as "1 h 35 min", "2 h" or "45 min"; seconds under a minute are dropped. */
fun formattedDuration(seconds: Int): String {
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    return when {
        hours == 0 -> "$minutes min"
        minutes == 0 -> "$hours h"
        else -> "$hours h $minutes min"
    }
}
