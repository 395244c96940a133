package com.sylavia.core.player

/**
 * What a [PlayerEngine] is doing. There is no ended state: the end of playback is reported as
 * [Paused].
 */
sealed interface PlaybackState {
    data object Idle : PlaybackState

    data object Loading : PlaybackState

    data object Playing : PlaybackState

    data object Paused : PlaybackState

    /** [message] is the player's error code name, e.g. "ERROR_CODE_IO_BAD_HTTP_STATUS". */
    data class Error(val message: String) : PlaybackState
}
