/*
 * Runs PlayerViewModel under Robolectric, both over the real Media3 engine playing the local IPTV
 * server's streams and over ScriptedEngine, which records play calls and emits states on demand.
 * Real playback loads on background threads while the view model's timers run on the main looper,
 * so runUntil steps that looper in line with wall-clock time until a state is reached. The tests
 * cover resume and saved progress, fallback from a failing quality copy, the saved user agent and
 * error state, and what a free account skips; the hooks and the save callback record what was
 * pushed or counted.
 */
package com.sylavia.presentation

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sylavia.android.platform.player.Media3PlayerEngine
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.player.MediaTrack
import com.sylavia.core.player.PlaybackState
import com.sylavia.core.player.PlayerEngine
import com.sylavia.core.player.VideoSize
import com.sylavia.stubs.IptvStub
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * The player view model over the app's own Media3 engine, playing the IPTV stand-in's streams. A
 * plain Application: the app's own would start sync and the update check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PlayerViewModelTest {

    companion object {
        private lateinit var stub: IptvStub

        @BeforeClass @JvmStatic
        fun start() {
            stub = IptvStub(File("stubs/data/iptv/catalog.json")).start()
        }

        @AfterClass @JvmStatic
        fun stop() = stub.stop()
    }

    @get:Rule val folder = TemporaryFolder()
    /**
     * Work on Dispatchers.Main runs on the main looper, which only moves when runUntil idles it;
     * tearDown cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val engine = Media3PlayerEngine(ApplicationProvider.getApplicationContext(), "ZoltTest/1")
    private val cache by lazy { CacheManager(JvmFileStorage(folder.root)) }
    private val pushed = mutableListOf<WatchProgress>()
    /**
     * Incremented by the save callback given to each view model, so a test can count saves.
     */
    private var savedCount = 0
    /**
     * Only watch-progress pushes are recorded; every other hook falls through to
     * LibrarySyncHooks.None.
     */
    private val hooks = object : LibrarySyncHooks by LibrarySyncHooks.None {
        override fun pushWatchProgress(progress: WatchProgress, profileId: String) {
            pushed += progress
        }
    }

    @After
    fun tearDown() {
        // Cancels the view model's coroutines first, then releases the player.
        scope.cancel()
        engine.release()
    }

    /** A 5 s stream of the stand-in (a WAV tone); id 999 is unknown and answers 404. */
    private fun url(id: String) = "${stub.baseUrl}/movie/${stub.username}/${stub.password}/$id.mp4"

    /**
     * isPro defaults to true, so resume and progress saving are on unless a test passes false.
     */
    private fun player(request: PlayerRequest, engine: PlayerEngine = this.engine, isPro: Boolean = true) =
        PlayerViewModel(request, engine, cache, scope, hooks, { savedCount++ }, { isPro })

    /** An engine that records its play calls and publishes the states the test gives it. */
    private class ScriptedEngine : PlayerEngine {
        // Each play call's URL, user agent and start position, in call order.
        val plays = mutableListOf<Triple<String, String?, Double?>>()
        override var onStateChange: ((PlaybackState) -> Unit)? = null
        override var onTracksChange: (() -> Unit)? = null
        override var state: PlaybackState = PlaybackState.Idle
        override var currentPositionSeconds = 0.0
        override val durationSeconds = 10.0
        override val bufferedSeconds: Double? = null
        override val isRebuffering = false
        override val videoSize: VideoSize? = null
        override val audioTracks = emptyList<MediaTrack>()
        override val selectedAudioTrack: Int? = null
        override val subtitleTracks = emptyList<MediaTrack>()
        override val selectedSubtitleTrack: Int? = null
        override fun play(url: String, userAgent: String?, startAtSeconds: Double?) {
            plays += Triple(url, userAgent, startAtSeconds)
        }
        // Sets state and then calls the listener the view model registered, so the view model sees
        // the change at once.
        fun publish(next: PlaybackState) {
            state = next
            onStateChange?.invoke(next)
        }
        override fun togglePlayPause() {}
        override fun seek(toSeconds: Double) {}
        override fun setVolume(volume: Float) {}
        override fun setPlaybackRate(rate: Float) {}
        override fun selectAudioTrack(id: Int) {}
        override fun selectSubtitleTrack(id: Int) {}
        override fun stop() {}
        override fun release() {}
    }

    /**
     * Runs the main looper until [condition] holds, moving its clock on no faster than real time, so
     * the view model's start-up timeout does not run out while the stream still loads on real threads.
     */
    private fun runUntil(condition: () -> Boolean) {
        // Gives up with an IllegalStateException after 30 seconds of wall time.
        val deadline = System.currentTimeMillis() + 30_000
        var last = System.currentTimeMillis()
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not reached" }
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            // Advances the looper clock by exactly the wall time since the previous step; the 10
            // ms sleep between steps lets the engine's threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        }
    }

    @Test
    fun startsAtResumePositionAndSavesProgressWhenStopped() {
        // A 2-second bookmark under P1, so playback should start at 2.0.
        cache.saveBookmark("201", 2.0, "P1")
        val vm = player(PlayerRequest("201", "The Silent Harbor", url("201"), resumable = true, profileId = "P1"))
        // Paused at once, so the position stays where playback started.
        vm.togglePlayPause()
        runUntil { vm.playbackState == PlaybackState.Paused }
        assertEquals(2.0, vm.currentPosition, 0.1)

        vm.stop()
        // stop writes one progress entry: position 2 s, the stream's 5 s duration, and the same
        // position as the new resume point; it is pushed once and the save callback runs once.
        val saved = cache.loadWatchProgress("P1").single()
        assertEquals("201" to "The Silent Harbor", saved.id to saved.title)
        assertEquals(2.0, saved.positionSeconds, 0.1)
        assertEquals(5.0, saved.durationSeconds, 0.1)
        assertEquals(saved.positionSeconds, cache.resumePosition("201", "P1")!!, 0.0)
        assertEquals(listOf(saved), pushed)
        assertEquals(1, savedCount)
    }

    @Test
    fun failingVariantFallsBackToTheNextOne() {
        // 999 answers 404, so this copy fails and the view model moves on to 201.
        val broken = QualityVariantItem("999", url("999"), "1080p", 0)
        val working = QualityVariantItem("201", url("201"), "720p", 1)
        val request = PlayerRequest(
            "999", "The Silent Harbor", broken.streamURL, resumable = true, profileId = "P1",
            qualityVariants = listOf(broken, working),
        )
        val vm = player(request)
        runUntil { vm.playbackState == PlaybackState.Playing }
        // qualityFallback pairs the failed copy with the one now playing.
        assertEquals(broken to working, vm.qualityFallback)
        assertEquals(working, vm.currentQualityVariant)
    }

    @Test
    fun streamGetsTheSavedUserAgentAndASingleCopysFailureShowsTheError() {
        cache.saveUserAgent("JobAgent/1.0")
        val scripted = ScriptedEngine()
        val vm = player(PlayerRequest("999", "Broken", url("999"), resumable = true, profileId = "P1"), scripted)
        // The saved user agent reaches play; the start position is null since 999 has no bookmark.
        assertEquals(Triple(url("999"), "JobAgent/1.0", null), scripted.plays.single())
        // With a single copy there is nothing to fall back to, so the error state reaches the view
        // model unchanged.
        scripted.publish(PlaybackState.Error("ERROR_CODE_IO_BAD_HTTP_STATUS"))
        assertEquals(PlaybackState.Error("ERROR_CODE_IO_BAD_HTTP_STATUS"), vm.playbackState)
    }

    @Test
    fun aFreeAccountStartsAtZeroAndSavesNoProgress() {
        cache.saveBookmark("201", 2.0, "P1")
        val scripted = ScriptedEngine()
        val vm = player(PlayerRequest("201", "The Silent Harbor", url("201"), resumable = true, profileId = "P1"), scripted, isPro = false)
        // Despite the 2 s bookmark, a free account passes no start position.
        assertNull(scripted.plays.single().third)
        scripted.publish(PlaybackState.Playing)
        scripted.currentPositionSeconds = 5.0
        vm.stop()
        assertTrue(cache.loadWatchProgress("P1").isEmpty())
        // The old bookmark is untouched, and no progress entry, push or save callback appears.
        assertEquals(2.0, cache.resumePosition("201", "P1")!!, 0.0)
        assertEquals(0, savedCount + pushed.size)
    }
}
