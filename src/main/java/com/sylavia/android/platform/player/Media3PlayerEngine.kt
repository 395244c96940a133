/*
 * Plays one URL at a time with ExoPlayer, fetching media through an OkHttp client that has its own
 * DNS resolver and 15-second timeouts. A player listener turns ExoPlayer's playback state,
 * play-when-ready flag and errors into a single PlaybackState. That state is stored in
 * currentState and pushed to onStateChange. Track and video-size events only fire onTracksChange,
 * and callers then pull the track lists on demand. Track IDs are positions in the flattened list
 * of supported tracks of one type, so the list getters and the select commands must agree on that
 * ordering.
 */
package com.sylavia.android.platform.player

import android.content.Context
import android.view.SurfaceView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.sylavia.core.network.CloudflareDns
import com.sylavia.core.player.MediaTrack
import com.sylavia.core.player.PlaybackState
import com.sylavia.core.player.PlayerEngine
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Android implementation of [PlayerEngine] backed by Media3 (ExoPlayer). Video renders to the
 * [SurfaceView] handed to [attach].
 *
 * Reports [com.sylavia.core.player.PlaybackState] changes through callbacks and exposes pull
 * accessors (position, duration, tracks, selection).
 */
class Media3PlayerEngine(context: Context, private val defaultUserAgent: String) : PlayerEngine {

    /**
     * Kept as a field so play() can change the user agent for each item before it prepares.
     */
    private val dataSourceFactory = OkHttpDataSource.Factory(
        OkHttpClient.Builder()
            .dns(CloudflareDns)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build(),
    )

    val player: ExoPlayer = ExoPlayer.Builder(context)
        .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
        .build()

    /**
     * Receives every published state and also repeated states while rebuffering.
     */
    override var onStateChange: ((PlaybackState) -> Unit)? = null

    /** Called when the tracks or the video size change, so the track menu can refresh. */
    override var onTracksChange: (() -> Unit)? = null

    private var currentState: PlaybackState = PlaybackState.Idle
    override val state: PlaybackState get() = currentState

    /**
     * Stores first, then notifies, so a callback reading `state` sees the new value.
     */
    private fun publish(next: PlaybackState) {
        currentState = next
        onStateChange?.invoke(next)
    }

    init {
        player.addListener(
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) = refreshState()
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = refreshState()
                // Errors skip refreshState and become sticky; see the guard below.
                override fun onPlayerError(error: PlaybackException) = publish(PlaybackState.Error(error.errorCodeName))
                override fun onTracksChanged(tracks: Tracks) {
                    onTracksChange?.invoke()
                }

                // A size change reuses the track callback so the menu's dimensions refresh too.
                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    onTracksChange?.invoke()
                }
            },
        )
    }

    private fun refreshState() {
        // Once in Error, listener events are ignored until play() resets the state or stop()
        // publishes Idle.
        if (state is PlaybackState.Error) return
        when (player.playbackState) {
            // Mid-playback buffering re-sends the current Playing/Paused instead of switching to
            // Loading; isRebuffering reports the stall.
            Player.STATE_BUFFERING -> if (state is PlaybackState.Playing || state is PlaybackState.Paused) {
                onStateChange?.invoke(state)
            } else {
                publish(PlaybackState.Loading)
            }

            Player.STATE_READY -> publish(if (player.playWhenReady) PlaybackState.Playing else PlaybackState.Paused)
            // Reaching the end is shown as Paused, not Idle.
            Player.STATE_ENDED -> publish(PlaybackState.Paused)
            Player.STATE_IDLE -> publish(PlaybackState.Idle)
        }
    }

    /** Sets the [SurfaceView] as the render target; null clears it. */
    fun attach(surface: SurfaceView?) {
        if (surface == null) player.clearVideoSurface() else player.setVideoSurfaceView(surface)
    }

    override fun play(url: String, userAgent: String?, startAtSeconds: Double?) {
        dataSourceFactory.setUserAgent(userAgent?.takeIf { it.isNotBlank() } ?: defaultUserAgent)
        // Clearing to Idle lifts a sticky Error so refreshState works for the new item.
        currentState = PlaybackState.Idle
        publish(PlaybackState.Loading)
        // 12.5 seconds becomes 12500 ms; null starts at 0.
        val start = ((startAtSeconds ?: 0.0) * 1000).toLong()
        player.setMediaItem(MediaItem.fromUri(url), start)
        player.prepare()
        player.playWhenReady = true
    }

    override val currentPositionSeconds: Double get() = player.currentPosition / 1000.0

    /**
     * Live streams and unknown durations report 0.0.
     */
    override val durationSeconds: Double
        get() = if (player.isCurrentMediaItemLive || player.duration == C.TIME_UNSET) 0.0 else player.duration / 1000.0

    /**
     * A buffered position of 0 ms reads as null rather than 0.0.
     */
    override val bufferedSeconds: Double?
        get() = player.bufferedPosition.takeIf { it > 0 }?.let { it / 1000.0 }

    override val isRebuffering: Boolean
        get() = player.playbackState == Player.STATE_BUFFERING &&
            (state is PlaybackState.Playing || state is PlaybackState.Paused)

    /** Ordered list of `(group, trackIndexWithinGroup)` pairs from the supported groups of one [type]. */
    private fun tracksOf(type: Int): List<Pair<Tracks.Group, Int>> =
        player.currentTracks.groups
            .filter { it.type == type && it.isSupported }
            .flatMap { group -> (0 until group.length).map { group to it } }

    /**
     * The label and language are joined with " · ". With neither present, index 0 shows "1".
     */
    private fun label(format: Format, index: Int): String =
        listOfNotNull(format.label, format.language).joinToString(" · ").ifBlank { "${index + 1}" }

    /**
     * Null until the decoder reports a positive width and height.
     */
    override val videoSize: com.sylavia.core.player.VideoSize?
        get() {
            val s = player.videoSize
            return if (s.width > 0 && s.height > 0) {
                com.sylavia.core.player.VideoSize(s.width, s.height, s.pixelWidthHeightRatio)
            } else {
                null
            }
        }

    /**
     * Each MediaTrack ID is its position in tracksOf, the same index selectAudioTrack looks up.
     */
    override val audioTracks: List<MediaTrack>
        get() = tracksOf(C.TRACK_TYPE_AUDIO)
            .mapIndexed { i, (g, t) -> MediaTrack(i, label(g.getTrackFormat(t), i)) }

    override val selectedAudioTrack: Int?
        get() = tracksOf(C.TRACK_TYPE_AUDIO).indexOfFirst { (g, t) -> g.isTrackSelected(t) }
            .takeIf { it >= 0 }

    override val subtitleTracks: List<MediaTrack>
        get() = tracksOf(C.TRACK_TYPE_TEXT)
            .mapIndexed { i, (g, t) -> MediaTrack(i, label(g.getTrackFormat(t), i)) }

    override val selectedSubtitleTrack: Int?
        get() = tracksOf(C.TRACK_TYPE_TEXT).indexOfFirst { (g, t) -> g.isTrackSelected(t) }
            .takeIf { it >= 0 } ?: -1

    // -- commands ----------------------------------------------------------------------------------

    override fun togglePlayPause() {
        // Flipping the flag triggers onPlayWhenReadyChanged, which republishes Playing or Paused.
        player.playWhenReady = !player.playWhenReady
    }

    override fun seek(toSeconds: Double) {
        // Seconds become milliseconds, and negative targets clamp to 0.
        player.seekTo((toSeconds * 1000).toLong().coerceAtLeast(0))
    }

    /** Clamped to ExoPlayer's 0..1 volume range. */
    override fun setVolume(volume: Float) {
        player.volume = volume.coerceIn(0f, 1f)
    }

    override fun setPlaybackRate(rate: Float) {
        player.setPlaybackSpeed(rate)
    }

    override fun selectAudioTrack(id: Int) {
        // An unknown ID is ignored; otherwise this override replaces any earlier audio override.
        val (group, index) = tracksOf(C.TRACK_TYPE_AUDIO).getOrNull(id) ?: return
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
            .build()
    }

    override fun selectSubtitleTrack(id: Int) {
        // Any ID outside the list, such as -1, disables text tracks; a valid one re-enables them
        // and pins that track.
        val builder = player.trackSelectionParameters.buildUpon()
        val pick = tracksOf(C.TRACK_TYPE_TEXT).getOrNull(id)
        player.trackSelectionParameters = if (pick == null) {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
        } else {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(TrackSelectionOverride(pick.first.mediaTrackGroup, pick.second))
                .build()
        }
    }

    override fun stop() {
        player.stop()
        player.clearMediaItems()
        // Publishing Idle directly also clears a sticky Error.
        publish(PlaybackState.Idle)
    }

    override fun release() {
        // No state is published; the player cannot be reused afterwards.
        player.release()
    }
}
