/*
 * Shows a full-screen video player built on Media3PlayerEngine and PlayerViewModel, with a HUD for
 * seeking, speed and track selection. While shown, the screen forces landscape and hides the
 * system bars, and it restores both when it leaves composition. The view model is the single
 * source of playback data. PlayerScreen owns the local UI state (HUD visibility, open panel,
 * scrubbing), and Hud, TimeBar and the side panels change it only through callbacks. Every user
 * action calls showHud, which restarts a 4-second auto-hide timer, and scrubbing or an open panel
 * suspends that timer.
 */
package com.sylavia.android.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sylavia.android.PhoneState
import com.sylavia.android.platform.player.Media3PlayerEngine
import com.sylavia.core.player.MediaTrack
import com.sylavia.core.player.PlaybackState
import com.sylavia.core.player.VideoAspectMode
import com.sylavia.core.player.videoFrameSize
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSSlider
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.PlayerRequest
import com.sylavia.presentation.PlayerViewModel
import com.sylavia.presentation.aspectLabel
import com.sylavia.presentation.i18n.Strings
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.qualityLabels
import kotlinx.coroutines.delay

/** Полноэкранный плеер: видео на Media3-движке, HUD с перемоткой, скоростью
 *  и выбором дорожек. */
@Composable
fun PlayerScreen(state: PhoneState, request: PlayerRequest, onClose: () -> Unit) {
    val s = LocalStrings.current
    val context = LocalContext.current
    // This scope is cancelled when PlayerScreen leaves composition, so any work the view model
    // launches on it stops with the screen.
    val coroutineScope = rememberCoroutineScope()
    // The engine is remembered so recomposition never creates a second player; it is released in
    // onDispose below.
    val engine = remember { Media3PlayerEngine(context, "SylaVia/0.1.2 (Android)") }
    // The isPro lambda reads the sync flag on each call rather than capturing it once, and the
    // other lambda bumps watchProgressVersion so other screens can see progress changes.
    val viewModel = remember {
        PlayerViewModel(
            request,
            engine,
            state.env.cacheManager,
            coroutineScope,
            state.env.sync,
            { state.watchProgressVersion += 1 },
            { state.env.sync.isPro },
        )
    }

    // Плеер — полноэкранный и в альбомной ориентации: системные бары скрываются,
    // при закрытии всё возвращается.
    DisposableEffect(Unit) {
        // If the context is not an Activity, every orientation and window step below is skipped
        // through the safe calls.
        val activity = context as? Activity
        // The orientation is saved before it is overridden so that onDispose can restore it.
        val previousOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val insetsController = activity?.window?.let { w ->
            WindowCompat.getInsetsController(w, w.decorView)
        }
        // The hidden bars can still be revealed briefly with a swipe, and they hide again on their
        // own.
        insetsController?.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        onDispose {
            // The view model is released first, then the engine it was given.
            viewModel.release()
            engine.release()
            insetsController?.show(WindowInsetsCompat.Type.systemBars())
            // Если ориентация была свободной (UNSPECIFIED), возвращаем sensor.
            activity?.requestedOrientation = when (previousOrientation) {
                // A null or UNSPECIFIED previous value becomes SENSOR rather than being written
                // back, and any other value is restored exactly.
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                null,
                -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
                else -> previousOrientation
            }
            // После выхода из плеера экраны перечитывают прогресс просмотра.
            state.watchProgressVersion += 1
        }
    }

    // Only the change of this value matters: it is a key of the auto-hide LaunchedEffect, so each
    // increment cancels the pending delay and starts a new one.
    var hudTick by remember { mutableIntStateOf(0) } // перезапускает таймер автоскрытия
    var hudVisible by remember { mutableStateOf(true) }
    // This is null when no side panel is open. Setting it renders TracksPanel or SpeedPanel at the
    // end of the root Box.
    var panel by remember { mutableStateOf<PlayerPanel?>(null) }
    // This is set by the TimeBar through onScrubbing and keeps the HUD on screen while the user
    // drags.
    var isScrubbing by remember { mutableStateOf(false) }

    // The tick is bumped even when the HUD is already visible. For example, a tap at 0 s and
    // another at 3 s hide the HUD at 7 s, not at 4 s.
    val showHud = { hudVisible = true; hudTick += 1 }
    // Only Playing and Paused count as loaded. Loading, Error and any other state keep the HUD
    // forced visible and hide the transport row.
    val isLoaded = viewModel.playbackState == PlaybackState.Playing ||
        viewModel.playbackState == PlaybackState.Paused
    // Seek buttons, the time bar, the clock and the speed pill need both a resumable stream and a
    // positive duration. The positive duration also protects TimeBar from dividing by zero.
    val isVod = viewModel.resumable && viewModel.duration > 0

    // Таймер автоскрытия: HUD скрывается только у загруженного видео, когда
    // панель закрыта и нет перемотки.
    LaunchedEffect(hudTick, viewModel.playbackState, panel, isScrubbing) {
        // Every key change cancels the running effect. Returning early therefore leaves the HUD as
        // it is until the next key change starts a new countdown.
        if (!isLoaded || panel != null || isScrubbing) return@LaunchedEffect
        delay(HUD_TIMEOUT_MS)
        hudVisible = false
    }

    // Back сначала закрывает открытую панель, затем сам плеер.
    BackHandler {
        // Closing a panel with Back also shows the HUD and restarts its timer, so the controls are
        // visible after the panel goes away.
        if (panel != null) { panel = null; showHud() } else onClose()
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                // With a panel open, a tap on the background only closes it. Otherwise the tap
                // toggles the HUD, and showing it restarts the timer.
                if (panel != null) panel = null
                else if (hudVisible) hudVisible = false else showHud()
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Видео: размер кадра считает videoFrameSize по режиму масштаба,
        // surface центрируется.
        BoxWithConstraints(Modifier.fillMaxSize(), Alignment.Center) {
            // The frame size is computed from the available constraints, the decoded video size
            // and the aspect mode, and it is applied below as dp values.
            val (videoWidth, videoHeight) = videoFrameSize(
                maxWidth,
                maxHeight,
                viewModel.videoSize,
                viewModel.aspectMode,
            )
            // With unbounded wrapContentSize, the frame can grow larger than the screen in a
            // filling mode while still staying centred, and requiredSize makes it ignore the
            // incoming constraints.
            val videoModifier = Modifier
                .wrapContentSize(unbounded = true)
                .requiredSize(videoWidth.dp, videoHeight.dp)
            // The SurfaceView is created once and attached to the engine. onRelease detaches it
            // with attach(null) before the view is discarded.
            AndroidView(
                factory = { context ->
                    SurfaceView(context).also { engine.attach(it) }
                },
                modifier = videoModifier,
                onRelease = { engine.attach(null) },
            )
        }

        // Индикаторы полноэкранного состояния (старт / ошибка).
        when (val playback = viewModel.playbackState) {
            is PlaybackState.Loading ->
                DSSpinner(Modifier.align(Alignment.Center), 40.dp)
            is PlaybackState.Error -> Column(
                Modifier.align(Alignment.Center)
                    .width(360.dp)
                    .clip(RoundedCornerShape(DSRadius.modal))
                    .background(DSColor.surfaceSidebar)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                DSIcon(ZoltIcons.exclamationmarkTriangle, 22f, DSColor.errorText)
                // errorText turns the raw error code in the message into one of the localized
                // texts.
                DSText(errorText(playback.message, s), style = DSFont.bodySemibold)
            }
            else -> if (viewModel.isRebuffering) {
                // Во время перебуферизации поверх кадра крутится спиннер.
                DSSpinner(Modifier.align(Alignment.Center), 40.dp)
            }
        }

        // Баннер об автоматическом откате качества: с какого варианта на какой
        // переключился плеер.
        viewModel.qualityFallback?.let { (from, to) ->
            val labels = qualityLabels(viewModel.qualityVariants, s)
            // A variant with no label is shown as a dash rather than failing.
            val fromName = labels[from.contentId] ?: "—"
            val toName = labels[to.contentId] ?: "—"
            DSText(
                s.qualityFallbackNotice(fromName, toName),
                style = DSFont.footnote,
                color = Color.White,
                maxLines = 1,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp)
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            )
        }

        // HUD: заголовок сверху, transport по центру, перемотка/время/action-строка снизу.
        AnimatedVisibility(
            visible = hudVisible || !isLoaded,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.fillMaxSize(),
        ) {
            // The HUD stays visible whenever the video is not loaded, so the close button is
            // always reachable during loading or after an error.
            Hud(
                model = viewModel,
                isVod = isVod,
                isLoaded = isLoaded,
                onClose = onClose,
                showHud = showHud,
                onScrubbing = { isScrubbing = it },
                onPanel = { panel = it },
            )
        }

        // Боковые панели; Back или тап по фону закрывает панель.
        when (panel) {
            // Picking a row closes the panel but does not call showHud, unlike closing it with
            // Back.
            PlayerPanel.Tracks -> TracksPanel(viewModel, Modifier.align(Alignment.CenterEnd)) {
                panel = null
            }
            PlayerPanel.Speed -> SpeedPanel(viewModel, Modifier.align(Alignment.CenterEnd)) {
                panel = null
            }
            null -> Unit
        }
    }
}

/**
 * Builds the HUD as a column: the top bar with close and titles, the centred transport row, and
 * the bottom bar with the time bar, clock and pills. Each transport action calls showHud so that
 * using the controls keeps them on screen.
 */
@Composable
private fun Hud(
    model: PlayerViewModel,
    isVod: Boolean,
    isLoaded: Boolean,
    onClose: () -> Unit,
    showHud: () -> Unit,
    onScrubbing: (Boolean) -> Unit,
    onPanel: (PlayerPanel) -> Unit,
) {
    val s = LocalStrings.current
    // Only the Playing state shows the pause icon; any other state shows play.
    val isPlaying = model.playbackState == PlaybackState.Playing
    Column(Modifier.fillMaxSize()) {
        // Верхняя полоса.
        Row(
            Modifier.fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Black.copy(.75f), Color.Transparent)))
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RoundButton(onClose, 40.dp) { DSIcon(ZoltIcons.chevronLeft, 16f, Color.White) }
            // The weighted column takes the width left after the close button, so long titles are
            // cut to one line.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                model.subtitle?.let {
                    DSText(it, style = DSFont.footnote, color = DSColor.textTertiary, maxLines = 1)
                }
                DSText(model.title, style = DSFont.bodySemibold, maxLines = 1)
            }
        }

        // Two equal weighted spacers centre the transport row vertically between the top and
        // bottom bars.
        Spacer(Modifier.weight(1f))

        // Transport: перемотка ±10 лишь у VOD, play/pause у любого загруженного видео.
        if (isLoaded) Row(
            Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.spacedBy(36.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The skip buttons pass seconds, matching the seconds used by clock and seek.
            if (isVod) RoundButton({ model.skip(-10.0); showHud() }, 52.dp) {
                DSIcon(ZoltIcons.gobackward10, 20f, Color.White)
            }
            RoundButton({ model.togglePlayPause(); showHud() }, 68.dp) {
                DSIcon(if (isPlaying) ZoltIcons.pauseFill else ZoltIcons.playFill, 24f, Color.White)
            }
            if (isVod) RoundButton({ model.skip(10.0); showHud() }, 52.dp) {
                DSIcon(ZoltIcons.goforward10, 20f, Color.White)
            }
        }

        Spacer(Modifier.weight(1f))

        // Нижняя полоса.
        Column(
            Modifier.fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(.85f))))
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The time bar appears only for VOD, because TimeBar divides by duration and isVod
            // guarantees that duration is above zero.
            if (isVod) TimeBar(model, onScrubbing)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (isVod) DSText(
                    clock(model.currentPosition) + " / " + clock(model.duration),
                    style = DSFont.mono, color = DSColor.textSecondary,
                )
                Spacer(Modifier.weight(1f))
                // The speed pill also appears only for VOD. The Tracks pill below is always shown,
                // including for live streams.
                if (isVod) PillButton({ onPanel(PlayerPanel.Speed) }) {
                    DSText(speedLabel(model.playbackRate), style = DSFont.footnote, maxLines = 1)
                }
                PillButton({ onPanel(PlayerPanel.Tracks) }) {
                    DSIcon(ZoltIcons.gearshapeFill, 13f, DSColor.textPrimary)
                    DSText(s.playerOptions, style = DSFont.footnote, maxLines = 1)
                }
            }
        }
    }
}

/** Полоса перемотки. Перетаскивание копит `scrubFraction`, а [PlayerViewModel.seek]
 *  вызывается только при отпускании, чтобы не дёргать движок на каждом шаге. */
@Composable
private fun TimeBar(model: PlayerViewModel, onScrubbing: (Boolean) -> Unit) {
    // Callers must pass a positive duration; PlayerScreen guarantees this through isVod.
    val duration = model.duration
    var scrubbing by remember { mutableStateOf(false) }
    var scrubFraction by remember { mutableFloatStateOf(0f) }

    // While dragging, the thumb follows scrubFraction instead of the playback position, so
    // position updates do not pull it back. When not dragging, 30 s of 120 s gives 0.25.
    val progress = if (scrubbing) {
        scrubFraction
    } else {
        (model.currentPosition / duration).toFloat().coerceIn(0f, 1f)
    }
    // The buffered fraction is null when the model has no buffered position, and unlike progress
    // it is not clamped.
    val buffered = model.bufferedPosition?.let { (it / duration).toFloat() }

    DSSlider(
        progress = progress,
        onProgressChange = { scrubFraction = it },
        buffered = buffered,
        height = 32.dp,
        onEditingChanged = { editing ->
            if (editing) {
                // The drag fraction starts from the current position, so a press with no movement
                // seeks back to about where playback already is.
                scrubFraction = (model.currentPosition / duration).toFloat()
                scrubbing = true
            } else {
                // The fraction is turned back into seconds, so 0.5 of a 120 s video seeks to 60 s.
                // This is the only seek made during a drag.
                model.seek(scrubFraction * duration)
                scrubbing = false
            }
            onScrubbing(editing)
        },
        valueText = { fraction -> clock(fraction * duration) },
    )
}

/** Круг тёмно-стеклянной подложки с обводкой. */
@Composable
private fun RoundButton(onClick: () -> Unit, size: Dp, content: @Composable () -> Unit) {
    // The interaction source is passed to dsClickable so the design-system press feedback applies.
    val interactions = rememberDSInteraction()
    val shape = CircleShape
    // The clip comes before the background, so the dark fill and the border both follow the
    // circle.
    Box(
        Modifier.size(size).clip(shape).background(Color.Black.copy(.55f))
            .border(1.dp, Color.White.copy(.25f), shape)
            .dsClickable(interactions.source, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** Пилюля тёмно-стеклянной подложки для строки действий HUD. */
@Composable
private fun PillButton(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    val interactions = rememberDSInteraction()
    val shape = RoundedCornerShape(DSRadius.button)
    Row(
        Modifier.height(36.dp).clip(shape).background(Color.Black.copy(.55f))
            .border(1.dp, DSColor.borderMedium, shape)
            .dsClickable(interactions.source, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * Lists quality, audio, subtitles and aspect mode. Every row applies its choice to the view model
 * and then closes the panel.
 */
@Composable
private fun TracksPanel(viewModel: PlayerViewModel, modifier: Modifier, onClose: () -> Unit) {
    val s = LocalStrings.current
    SidePanel(modifier) {
        // Качество показываем, только если вариантов больше одного.
        val variants = viewModel.qualityVariants.takeIf { it.size > 1 }.orEmpty()
        if (variants.isNotEmpty()) {
            val labels = qualityLabels(variants, s)
            val currentVariant = viewModel.currentQualityVariant
            PanelHeader(s.qualityMenu(currentVariant?.let { labels[it.contentId] } ?: "—"))
            variants.forEachIndexed { i, variant ->
                val track = MediaTrack(i, labels.getValue(variant.contentId))
                // Variants are matched by contentId rather than by index, so reordering them does
                // not move the checkmark.
                TrackRow(track, variant.contentId == currentVariant?.contentId) {
                    viewModel.selectQuality(variant); onClose()
                }
            }
        }
        // Аудио и субтитры: заголовок показывает выбранную дорожку.
        val audioMenuName = viewModel.audioTracks
            .firstOrNull { it.id == viewModel.selectedAudioTrack }?.label ?: s.none
        PanelHeader(s.audioMenu(audioMenuName))
        viewModel.audioTracks.forEach { track ->
            TrackRow(track, track.id == viewModel.selectedAudioTrack) {
                viewModel.selectAudioTrack(track.id); onClose()
            }
        }
        // A row with id -1 is put before the subtitle tracks. It is marked when
        // selectedSubtitleTrack is -1 and is passed to selectSubtitleTrack like any other row.
        val subtitleMenuName =
            (listOf(MediaTrack(-1, s.none)) + viewModel.subtitleTracks)
                .firstOrNull { it.id == viewModel.selectedSubtitleTrack }?.label ?: s.none
        PanelHeader(s.subtitlesMenu(subtitleMenuName))
        (listOf(MediaTrack(-1, s.none)) + viewModel.subtitleTracks).forEach { track ->
            TrackRow(track, track.id == viewModel.selectedSubtitleTrack) {
                viewModel.selectSubtitleTrack(track.id); onClose()
            }
        }
        // Режим масштаба видео.
        PanelHeader(s.aspectMenu(aspectLabel(viewModel.aspectMode, s)))
        // There is one row per VideoAspectMode entry in declaration order. The index is only a row
        // id, and the mode itself is compared for the checkmark.
        VideoAspectMode.entries.forEachIndexed { i, mode ->
            TrackRow(
                MediaTrack(i, aspectLabel(mode, s)),
                mode == viewModel.aspectMode,
            ) {
                viewModel.changeAspectMode(mode); onClose()
            }
        }
    }
}

/**
 * Lists the fixed availableSpeeds. The checkmark needs exact float equality with playbackRate, so
 * a rate outside the list shows no checkmark.
 */
@Composable
private fun SpeedPanel(viewModel: PlayerViewModel, modifier: Modifier, onClose: () -> Unit) {
    SidePanel(modifier) {
        val s = LocalStrings.current
        PanelHeader(s.playbackSpeed)
        availableSpeeds.forEachIndexed { i, rate ->
            TrackRow(MediaTrack(i, speedLabel(rate)), rate == viewModel.playbackRate) {
                viewModel.changePlaybackRate(rate); onClose()
            }
        }
    }
}

/** Боковая панель на тёмно-стеклянной подложке. */
@Composable
private fun SidePanel(
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(DSRadius.modal)
    // The inset padding and the outer padding sit outside the clip and leave a gap around the
    // panel. The empty clickable takes taps inside the panel, so they never reach the root Box
    // handler that would close it. The vertical scroll handles long track lists.
    Column(
        modifier.windowInsetsPadding(WindowInsets.safeDrawing).padding(12.dp).width(300.dp)
            .clip(shape).background(DSColor.surfaceSidebar.copy(alpha = 0.96f))
            .border(1.dp, DSColor.borderSubtle, shape)
            .clickable(remember { MutableInteractionSource() }, null) {} // не пропускать тапы в HUD
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * Draws a small caption-style section title with extra top space to separate the groups in a side
 * panel.
 */
@Composable
private fun PanelHeader(text: String) =
    DSText(text, Modifier.padding(start = 6.dp, top = 10.dp, end = 6.dp, bottom = 4.dp), DSFont.caption, DSColor.textQuaternary)

/**
 * Draws one full-width selectable row. The label takes the remaining width and is cut to one line,
 * and a checkmark shows only when the row is selected.
 */
@Composable
private fun TrackRow(track: MediaTrack, selected: Boolean, onClick: () -> Unit) {
    val interactions = rememberDSInteraction()
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(DSRadius.navRow))
            .dsClickable(interactions.source, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DSText(track.label, Modifier.weight(1f), DSFont.body, maxLines = 1)
        if (selected) DSIcon(ZoltIcons.checkmark, 12f, DSColor.accentStart)
    }
}

/**
 * Trailing zeros and then a trailing dot are removed, so 1.5f gives "1.5×", 2.0f gives "2×" and
 * 0.75f gives "0.75×".
 */
internal fun speedLabel(rate: Float): String {
    if (rate == 1.0f) return "1×"
    return rate.toString().trimEnd('0').trimEnd('.') + "×"
}

/** Переводит код ошибки движка в понятный пользователю текст. */
private fun errorText(code: String, s: Strings): String = when {
    "TIMEOUT" in code -> s.streamTimeout
    "BAD_HTTP_STATUS" in code || "NETWORK_CONNECTION_FAILED" in code -> s.cannotOpenStream
    else -> s.playbackFailedDetail(code)
}

/** Время в формате `m:ss` или `h:mm:ss`; отрицательное считается нулём. */
private fun clock(seconds: Double): String {
    // toLong truncates the fraction, so 59.9 s shows as 0:59. Negative input becomes 0:00.
    val total = seconds.toLong().coerceAtLeast(0L)
    // An hour field appears only from 3600 s. For example, 3725 s gives 1:02:05 and 125 s gives
    // 2:05.
    val hours = total / 3600
    return if (hours > 0) {
        "%d:%02d:%02d".format(hours, total % 3600 / 60, total % 60)
    } else {
        "%d:%02d".format(total / 60, total % 60)
    }
}

/**
 * This order sets the row order in SpeedPanel, and every entry goes through speedLabel for
 * display.
 */
private val availableSpeeds = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)

/**
 * This is how long the HUD stays up with no interaction once the video is loaded, no panel is open
 * and no scrubbing is in progress.
 */
private const val HUD_TIMEOUT_MS = 4000L
