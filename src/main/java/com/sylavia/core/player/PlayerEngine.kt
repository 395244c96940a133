package com.sylavia.core.player

/**
 * A video player as the player screen drives it: commands plus pull accessors, with callbacks for
 * state and track changes. Nothing here suspends; positions and durations are in seconds.
 */
interface PlayerEngine {
    /** Called with every published [PlaybackState]. */
    var onStateChange: ((PlaybackState) -> Unit)?

    /** Called when the tracks or the video size change. */
    var onTracksChange: (() -> Unit)?

    /** The last published state. */
    val state: PlaybackState

    /** Starts [url] with [userAgent] (null uses the engine's default), at [startAtSeconds] (null = 0). */
    fun play(url: String, userAgent: String?, startAtSeconds: Double?)

    val currentPositionSeconds: Double

    /** 0 for live or unknown durations. */
    val durationSeconds: Double

    /** How far playback is buffered, or null when nothing is. */
    val bufferedSeconds: Double?

    /** True while a started stream stalls to buffer. */
    val isRebuffering: Boolean

    /** Null until the first frame's size is known. */
    val videoSize: VideoSize?

    val audioTracks: List<MediaTrack>

    /** The [MediaTrack.id] of the playing audio track, or null. */
    val selectedAudioTrack: Int?

    val subtitleTracks: List<MediaTrack>

    /** The [MediaTrack.id] of the shown subtitle track; -1 when subtitles are off. */
    val selectedSubtitleTrack: Int?

    fun togglePlayPause()

    fun seek(toSeconds: Double)

    /** 0..1. */
    fun setVolume(volume: Float)

    /** 1 is normal speed. */
    fun setPlaybackRate(rate: Float)

    fun selectAudioTrack(id: Int)

    /** An unknown id, such as -1, turns subtitles off. */
    fun selectSubtitleTrack(id: Int)

    /** Stops playback and returns to [PlaybackState.Idle]. */
    fun stop()

    /** Frees the player; the engine is not used afterwards. */
    fun release()
}
