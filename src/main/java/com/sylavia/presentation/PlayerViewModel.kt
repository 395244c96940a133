package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.player.MediaTrack
import com.sylavia.core.player.PlaybackState
import com.sylavia.core.player.PlayerEngine
import com.sylavia.core.player.VideoAspectMode
import com.sylavia.core.player.VideoSize
import com.sylavia.presentation.i18n.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/** Libellé par variante ; les libellés en double sont numérotés dans l'ordre. */
fun qualityLabels(items: List<QualityVariantItem>, strings: Strings): Map<String, String> {
    fun prefix(item: QualityVariantItem) = (item.quality ?: strings.qualityDefault) +
        if (item.isBackup) " (${strings.qualityBackup})" else ""
    val prefixes = items.associate { it.contentId to prefix(it) }
    val totalByPrefix = prefixes.values.groupingBy { it }.eachCount()
    val seenByPrefix = mutableMapOf<String, Int>()
    // Numbering counts per prefix: two 1080p and one 720p give "1080p 1", "1080p 2", "720p". Items
    // sharing a contentId keep only the last label.
    return items.associate { item ->
        val prefix = prefixes.getValue(item.contentId)
        val label = if (totalByPrefix.getValue(prefix) > 1) {
            "$prefix ${seenByPrefix.merge(prefix, 1, Int::plus)}"
        } else {
            prefix
        }
        item.contentId to label
    }
}

/**
 * Drives [engine] for one [request], in Compose state for the player screen.
 *  - Resumable content starts at its saved resume position for Pro users.
 *  - State, tracks and video size follow the engine's callbacks; position, duration and buffer are
 *    read from it every [POLL_MS] ms.
 *  - A quality variant that fails before it starts, or has not started after
 *    [PlayerRequest.STARTUP_TIMEOUT_MS], is replaced by the next untried variant, and
 *    [qualityFallback] names the switch.
 *  - For Pro users, [stop] and [release] save the watch progress of resumable content that has
 *    played to [cacheManager], push it through [syncHooks], then call [onProgressSaved].
 */
class PlayerViewModel(
    private val request: PlayerRequest,
    private val engine: PlayerEngine,
    private val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    private val syncHooks: LibrarySyncHooks,
    private val onProgressSaved: () -> Unit,
    private val isPro: () -> Boolean,
) {
    var playbackState: PlaybackState by mutableStateOf(PlaybackState.Loading)
        private set

    /** False for live content: no seeking, no speed choice, no saved progress. */
    val resumable: Boolean = request.resumable

    /** In seconds; 0 for live or not yet known. */
    var duration by mutableStateOf(0.0); private set
    var currentPosition by mutableStateOf(0.0); private set
    var bufferedPosition by mutableStateOf<Double?>(null); private set
    var isRebuffering by mutableStateOf(false); private set
    var videoSize by mutableStateOf<VideoSize?>(null); private set
    var aspectMode by mutableStateOf(VideoAspectMode.Auto); private set
    var playbackRate by mutableFloatStateOf(1f); private set

    val title: String = request.title

    /** An episode's code ("S1 E3"), since its title carries the episode number only. */
    val subtitle: String? = request.season?.let { season -> request.episodeNumber?.let { episodeCode(season, it) } }

    val qualityVariants: List<QualityVariantItem> = request.qualityVariants.orEmpty()

    /** The variant being played; null when the request offers no variants. */
    var currentQualityVariant by mutableStateOf(qualityVariants.firstOrNull { it.contentId == request.contentId })
        private set

    /** The last automatic switch, from the failed variant to its replacement. */
    var qualityFallback by mutableStateOf<Pair<QualityVariantItem, QualityVariantItem>?>(null)
        private set

    var audioTracks by mutableStateOf<List<MediaTrack>>(emptyList()); private set
    var subtitleTracks by mutableStateOf<List<MediaTrack>>(emptyList()); private set
    var selectedAudioTrack by mutableStateOf<Int?>(null); private set

    /** -1 when subtitles are off. */
    var selectedSubtitleTrack by mutableStateOf<Int?>(null); private set

    /** Ids of the variants tried since the last start or manual choice, so a fallback never loops. */
    private val tried = mutableSetOf<String>()

    /** Where the current variant was started, kept for its fallback. */
    private var startAt: Double? = null

    /** The current variant has reached Playing or Paused. */
    private var started = false

    /** Some variant has played, so there is progress to save. */
    private var hasPlayed = false
    private var finished = false
    private var startupTimeout: Job? = null
    private val poller: Job

    init {
        engine.onStateChange = ::onEngineState
        engine.onTracksChange = ::refreshTracks
        currentQualityVariant?.let { tried += it.contentId }
        start(request.streamURL, if (resumable && isPro()) cacheManager.resumePosition(request.contentId, request.profileId) else null)
        poller = scope.launch {
            while (true) {
                refreshPosition()
                delay(POLL_MS)
            }
        }
    }

    private fun start(url: String, at: Double?) {
        started = false
        startAt = at
        startupTimeout?.cancel()
        engine.play(url, cacheManager.loadUserAgent(), at)
        startupTimeout = scope.launch {
            delay(PlayerRequest.STARTUP_TIMEOUT_MS)
            engine.stop()
            startupFailed(PlaybackState.Error(STARTUP_TIMEOUT))
        }
    }

    private fun onEngineState(state: PlaybackState) {
        if (state is PlaybackState.Error && !started) return startupFailed(state)
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            started = true
            hasPlayed = true
            startupTimeout?.cancel()
        }
        playbackState = state
        refreshPosition()
    }

    /** Moves on to the next untried variant after the current one (wrapping), else shows [error]. */
    private fun startupFailed(error: PlaybackState.Error) {
        startupTimeout?.cancel()
        val from = currentQualityVariant
        val i = qualityVariants.indexOf(from).coerceAtLeast(0)
        val next = (qualityVariants.drop(i + 1) + qualityVariants.take(i)).firstOrNull { it.contentId !in tried }
        if (from == null || next == null) {
            playbackState = error
            return
        }
        qualityFallback = from to next
        currentQualityVariant = next
        tried += next.contentId
        start(next.streamURL, startAt)
    }

    private fun refreshPosition() {
        currentPosition = engine.currentPositionSeconds
        duration = engine.durationSeconds
        bufferedPosition = engine.bufferedSeconds
        isRebuffering = engine.isRebuffering
    }

    private fun refreshTracks() {
        audioTracks = engine.audioTracks
        subtitleTracks = engine.subtitleTracks
        selectedAudioTrack = engine.selectedAudioTrack
        selectedSubtitleTrack = engine.selectedSubtitleTrack
        videoSize = engine.videoSize
    }

    /** Moves by [seconds] (negative goes back), kept between 0 and the duration. */
    fun skip(seconds: Double) = seek((engine.currentPositionSeconds + seconds).coerceIn(0.0, duration))

    fun togglePlayPause() = engine.togglePlayPause()

    fun seek(seconds: Double) {
        engine.seek(seconds)
        currentPosition = seconds
    }

    /**
     * Plays [variant] from the current position (from the start for live), and remembers it as
     * the live group's chosen version when the request has a choice key.
     */
    fun selectQuality(variant: QualityVariantItem) {
        if (variant == currentQualityVariant) return
        val at = if (resumable) engine.currentPositionSeconds else null
        currentQualityVariant = variant
        qualityFallback = null
        tried.clear()
        tried += variant.contentId
        request.qualityChoiceKey?.let { cacheManager.saveLiveVersionChoice(it, variant.contentId, request.profileId) }
        start(variant.streamURL, at)
    }

    fun selectAudioTrack(id: Int) {
        engine.selectAudioTrack(id)
        selectedAudioTrack = id
    }

    /** -1 turns subtitles off. */
    fun selectSubtitleTrack(id: Int) {
        engine.selectSubtitleTrack(id)
        selectedSubtitleTrack = id
    }

    fun changeAspectMode(mode: VideoAspectMode) {
        aspectMode = mode
    }

    fun changePlaybackRate(rate: Float) {
        engine.setPlaybackRate(rate)
        playbackRate = rate
    }

    /** Saves the progress, then stops playback. */
    fun stop() {
        finish()
        engine.stop()
    }

    /** Saves the progress and stops driving the engine, which the caller releases next. */
    fun release() = finish()

    private fun finish() {
        if (finished) return
        finished = true
        poller.cancel()
        startupTimeout?.cancel()
        engine.onStateChange = null
        engine.onTracksChange = null
        saveProgress()
    }

    /**
     * Saves the resume position and the watch progress under the played variant's id, and pushes
     * it to cloud sync; only for Pro users.
     */
    private fun saveProgress() {
        if (!resumable || !hasPlayed || !isPro()) return
        val variant = currentQualityVariant
        val progress = WatchProgress(
            id = variant?.contentId ?: request.contentId,
            title = request.title,
            streamURL = variant?.streamURL ?: request.streamURL,
            posterURL = request.posterURL,
            seriesId = request.seriesId,
            seriesTitle = request.seriesTitle,
            season = request.season,
            episodeNumber = request.episodeNumber,
            positionSeconds = engine.currentPositionSeconds,
            durationSeconds = engine.durationSeconds,
            updatedAt = Clock.System.now(),
        )
        cacheManager.saveBookmark(progress.id, progress.positionSeconds, request.profileId)
        cacheManager.upsertWatchProgress(progress, request.profileId)
        syncHooks.pushWatchProgress(progress, request.profileId)
        onProgressSaved()
    }

    private companion object {
        const val POLL_MS = 500L

        /** The error code of a start-up timeout; the screen shows codes with "TIMEOUT" as a timeout. */
        const val STARTUP_TIMEOUT = "STARTUP_TIMEOUT"
    }
}
