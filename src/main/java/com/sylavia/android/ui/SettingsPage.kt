/*
 * Renders the settings screen, where sources are tested, activated, edited or deleted, the user
 * agent is set, the language is picked and updates are checked. The source list and active id are
 * read from the account store once into remembered state, and are read again only after a delete,
 * through reloadSources. Each row's test result lives in a snapshot map keyed by source id, so a
 * row shows the new state as soon as its entry changes. appendSourceTestLog records failed tests
 * in a size-capped file under the app's files directory. The language pill opens a shared picker
 * sheet through a composition local.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sylavia.android.PhoneState
import com.sylavia.android.ZoltPhoneApp
import com.sylavia.core.cache.AccountStore
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.network.M3UException
import com.sylavia.core.network.SourceTestResult
import com.sylavia.core.network.XtreamException
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSIconButton
import com.sylavia.designsystem.components.DSSettingsCard
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.AppLanguage
import com.sylavia.presentation.i18n.LocalStrings
import com.sylavia.presentation.i18n.Strings
import java.io.File
import java.text.NumberFormat
import java.time.LocalDateTime
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Settings page: source list with test, activate, edit and delete actions, user agent,
 * language and updates.
 */
@Composable
fun SettingsPage(appState: PhoneState, viewModel: MainViewModel, scope: CoroutineScope, onCheckForUpdates: () -> Unit = {}, onEditSource: (IPTVSource?) -> Unit) {
    val strings = LocalStrings.current
    val store = appState.env.accountStore
    // Remembered once, so later store changes show here only when reloadSources writes this state.
    val sources = remember { mutableStateOf(store.loadSources()) }
    // When the store has no active id, the first source counts as active, and it is null when
    // there are no sources.
    val activeSourceId = remember { mutableStateOf(store.loadActiveSourceId() ?: sources.value.firstOrNull()?.id) }
    val testStates = remember { mutableStateMapOf<String, SourceTestState>() }
    // A null user agent starts the field empty, and typing changes only this draft until Save is
    // pressed.
    val userAgentDraft = remember { mutableStateOf(viewModel.userAgent.orEmpty()) }

    // The whole page scrolls, and the content column is centred at the top.
    Box(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Width is capped at 640dp, so the cards do not stretch on wide screens.
        Column(
            modifier = Modifier.widthIn(max = 640.dp).padding(start = 32.dp, end = 32.dp, top = 24.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // ─── Sources card ────────────────────────────────────────────
            DSSettingsCard(
                title = strings.sourcesTitle,
                subtitle = strings.sourcesText,
                trailing = {
                    DSIconButton(
                        onClick = { onEditSource(null) }, icon = {
                            DSIcon(icon = ZoltIcons.plus, sizePt = 11f)
                        }, sizeDp = 30.dp)
                },
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows follow the store's order, and each one gets callbacks closed over its
                    // own source.
                    sources.value.forEach { source ->
                        val isActive = source.id == activeSourceId.value
                        // Delete is offered only when more than one source exists, so the list
                        // cannot be emptied here. On delete, whether the row was active is read
                        // before reloadSources overwrites activeSourceId, so the active account is
                        // reloaded only when the removed source was the active one. Testing is
                        // stored before the coroutine starts, so the spinner appears at once, and
                        // SourceTestJob gets the same map.
                        SourceRow(
                            source = source,
                            isActive = isActive,
                            canDelete = sources.value.size > 1,
                            testState = testStates[source.id],
                            onTest = {
                                testStates[source.id] = SourceTestState.Testing
                                scope.launch {
                                    // Runs in the caller's scope, so the test is cancelled
                                    // together with that scope.
                                    SourceTestJob(testStates, source, viewModel, appState).run()
                                }
                            },
                            onActivate = {
                                store.setActiveSourceId(source.id)
                                appState.reloadActiveAccount()
                            },
                            onEdit = { onEditSource(source) },
                            onDelete = {
                                val wasActive = source.id == activeSourceId.value
                                store.removeSource(source.id)
                                appState.env.sync.deleteSource(source.id)
                                reloadSources(store, testStates, sources, activeSourceId)
                                if (wasActive) appState.reloadActiveAccount()
                            },
                        )
                    }
                }
            }

            // ─── User-Agent card ─────────────────────────────────────────
            DSSettingsCard(title = "User-Agent", subtitle = strings.userAgentText) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    com.sylavia.designsystem.components.DSTextField(
                        value = userAgentDraft.value,
                        onValueChange = { userAgentDraft.value = it },
                        placeholder = strings.userAgentPlaceholder,
                        modifier = Modifier.weight(1f),
                    )
                    // The draft is trimmed before saving, and a blank or whitespace-only value is
                    // saved as null, not as an empty string.
                    DSGradientButton(text = strings.save, onClick = {
                        val normalized = userAgentDraft.value.trim()
                        viewModel.userAgent = normalized.ifEmpty { null }
                    }, fullWidth = false)
                }
            }

            // The pill shows appState.languagePreference, where null means automatic, and a choice
            // goes straight to appState.setLanguage.
            DSSettingsCard(title = strings.languageTitle, subtitle = strings.languageText) {
                LanguagePicker(
                    language = appState.languagePreference,
                    strings = strings,
                    onSelect = { appState.setLanguage(it) },
                )
            }

            // Update checks use the app-wide scope from the environment, not the page's scope.
            UpdatesSettingsCard(
                updater = appState.env.updater,
                scope = appState.env.appScope,
                onOpenUpdate = onCheckForUpdates,
            )
        }
    }
}

/**
 * Reads the list and active id again with the same first-source fallback as the first load. It
 * then clears every test result, those of surviving sources included.
 */
private fun reloadSources(
    store: AccountStore,
    testStates: MutableMap<String, SourceTestState>,
    sources: MutableState<List<IPTVSource>>,
    activeSourceId: MutableState<String?>,
) {
    sources.value = store.loadSources()
    activeSourceId.value = store.loadActiveSourceId() ?: sources.value.firstOrNull()?.id
    // Clearing also drops any entry left for a deleted id.
    testStates.clear()
}

/** A single source row. */
@Composable
private fun SourceRow(source: IPTVSource, isActive: Boolean, canDelete: Boolean, testState: SourceTestState?, onTest: () -> Unit, onActivate: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    val shape = RoundedCornerShape(DSRadius.button)
    // The active row gets a dark translucent background, and the other rows use the input surface
    // colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isActive) Color.Black.copy(alpha = 0.35f) else DSColor.surfaceInput)
            .border(1.dp, DSColor.borderMedium, shape)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes all leftover width, which pushes the buttons to the trailing edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                DSText(text = source.name, style = DSFont.bodyMedium, maxLines = 1)
                if (isActive) {
                    // A small accent dot marks the active source beside its name.
                    Box(modifier = Modifier.size(6.dp).background(DSGradient.accent, CircleShape))
                }
            }
            SourceSubtitle(source, testState)
        }
        // The test button stays clickable while a test runs, so a second tap starts another test.
        DSIconButton(
            onClick = onTest, icon = {
                // Spinner while the test runs, otherwise a test glyph
                if (testState == SourceTestState.Testing) {
                    DSSpinner(size = 13.dp)
                } else {
                    DSIcon(icon = ZoltIcons.checkmarkCircle, sizePt = 12f, color = DSColor.textSecondary)
                }
            },
            sizeDp = 30.dp, backgroundColor = DSColor.surfaceCard,
        )
        // The active source has no Activate button.
        if (!isActive) {
            val strings = LocalStrings.current
            DSGradientButton(text = strings.activate, onClick = onActivate, fullWidth = false)
        }
        DSIconButton(
            onClick = onEdit, icon = {
                DSIcon(icon = ZoltIcons.slider, sizePt = 10f)
            }, sizeDp = 30.dp, backgroundColor = DSColor.surfaceCard,
        )
        // Follows canDelete, so a lone source cannot be removed.
        if (canDelete) {
            DSIconButton(
                onClick = onDelete, icon = {
                    DSIcon(icon = ZoltIcons.xmark, sizePt = 10f)
                }, sizeDp = 30.dp, backgroundColor = DSColor.surfaceCard,
            )
        }
    }
}

@Composable
private fun SourceSubtitle(source: IPTVSource, state: SourceTestState?) {
    val strings = LocalStrings.current
    // Any type other than Xtream gets the M3U playlist label.
    val type = if (source.account.type == AccountType.Xtream) strings.xtreamCodes else strings.m3uPlaylist
    // With no result the host is shown, while testing a progress text, and after a test a green
    // summary or a red error message.
    when {
        state == null -> DSText(text = "$type · ${hostSummary(source)}", style = DSFont.footnote, color = DSColor.textTertiary, maxLines = 1)
        state == SourceTestState.Testing -> DSText(text = "$type · ${strings.testInProgress}", style = DSFont.footnote, color = DSColor.textTertiary)
        state is SourceTestState.Success -> Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            DSIcon(icon = ZoltIcons.checkmarkCircleFill, sizePt = 9f, color = DSColor.accentEnd)
            DSText(text = resultSummary(state.result, source.account.type, strings), style = DSFont.footnote, color = DSColor.textTertiary, maxLines = 1)
        }
        state is SourceTestState.Failure -> Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            DSIcon(icon = ZoltIcons.exclamationmarkCircleFill, sizePt = 9f, color = DSColor.errorText)
            DSText(text = testErrorMessage(state.error, strings), style = DSFont.footnote, color = DSColor.errorText, maxLines = 1)
        }
    }
}

private fun hostSummary(source: IPTVSource): String = when (source.account.type) {
    AccountType.Xtream -> "${source.account.host.orEmpty()}${source.account.port?.let { ":$it" }.orEmpty()}"
    AccountType.M3U -> source.account.m3uURL?.substringAfter("://")?.substringBefore('/')?.substringBefore(':').orEmpty()
}

private fun resultSummary(result: SourceTestResult, type: AccountType, strings: Strings): String {
    // Counts are grouped by the UI language, not the device locale, so 12345 shows as "12,345" in
    // English and "12.345" in German.
    val formatter = NumberFormat.getIntegerInstance(Locale.forLanguageTag(strings.languageCode))
    // M3U results show only the live count, and Xtream results also show VOD and series counts.
    return if (type == AccountType.M3U) {
        strings.testResultM3U(formatter.format(result.liveCount))
    } else {
        strings.testResultXtream(
            channels = formatter.format(result.liveCount),
            movies = formatter.format(result.vodCount),
            series = formatter.format(result.seriesCount),
        )
    }
}

/**
 * The two known network exceptions show their own error case, and every other exception shows the
 * generic unknown-error text.
 */
private fun testErrorMessage(error: Exception, strings: Strings): String = when (error) {
    is XtreamException -> strings.sourceTestError(error.error)
    is M3UException -> strings.sourceTestError(error.error)
    else -> strings.unknownError
}

/**
 * Persistently records a failed source test in a small log file that is cleared once it
 * grows past 256 KiB.
 */
fun appendSourceTestLog(source: IPTVSource, error: Exception) {
    // Any I/O failure is swallowed, and because runCatching is inline, the early returns leave the
    // whole function when there is no app instance or files directory.
    runCatching {
        val app = ZoltPhoneApp.instance ?: return
        val filesDir = app.filesDir ?: return
        val logDir = File(filesDir, "zolt")
        // The file is filesDir/zolt/logs/source-test.log, and mkdirs creates both folders.
        val logFile = File(logDir, "logs/source-test.log")
        logFile.parentFile?.mkdirs()
        // The size is checked before appending, so the file can go past 262144 bytes by one entry.
        // After that it is emptied, not rotated.
        if (logFile.length() > 256 * 1024) logFile.writeText("")
        // Walks the cause chain, keeps non-blank messages and drops repeats, so an outer "timeout"
        // caused by "timeout" is written once.
        val message = generateSequence(error as Throwable) { it.cause }
            .mapNotNull { it.message?.takeIf(String::isNotBlank) }
            .distinct()
            .joinToString(" → ")
        // Each entry is one line with a local timestamp, source name, host summary, exception
        // class name and the joined messages.
        logFile.appendText("${LocalDateTime.now()}  ${source.name} host=${hostSummary(source)} ${error::class.simpleName}: $message\n")
    }
}

/**
 * Pill row showing the current [AppLanguage] choice (or automatic) that opens a picker
 * sheet listing automatic plus every language.
 */
@Composable
private fun LanguagePicker(language: AppLanguage?, strings: Strings, onSelect: (AppLanguage?) -> Unit) {
    // The sheet itself is shown by whatever the composition local provides, and this code only
    // describes its options.
    val openPickerSheet = LocalOpenPickerSheet.current
    val interaction = rememberDSInteraction()
    val shape = RoundedCornerShape(DSRadius.button)

    // The options are built when the pill is tapped, and they mark the language this composable
    // was last given as selected.
    val open = {
        openPickerSheet(
            PickerSheetSpec(
                title = strings.languageTitle,
                options = buildList {
                    // Automatic comes first and is selected when no language is set.
                    add(
                        PickerOption(
                            title = strings.languageAutomatic,
                            selected = language == null,
                            onSelect = { onSelect(null) },
                        ),
                    )
                    // Then every language follows in enum order, each labelled by its native name.
                    AppLanguage.entries.forEach { lang ->
                        add(
                            PickerOption(
                                title = lang.nativeName,
                                selected = language == lang,
                                onSelect = { onSelect(lang) },
                            ),
                        )
                    }
                },
            ),
        )
    }

    Row(
        modifier = Modifier
            .clip(shape)
            .background(DSColor.surfaceInput)
            .border(1.dp, DSColor.borderMedium, shape)
            .dsClickable(interaction.source, onClick = open)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DSIcon(icon = ZoltIcons.globe, sizePt = 12.5f, color = DSColor.textSecondary)
        // The pill shows the chosen language's native name, or the automatic label when it is
        // null.
        DSText(
            text = language?.nativeName ?: strings.languageAutomatic,
            style = DSFont.footnote,
            color = DSColor.textPrimary,
        )
        // The chevron is turned 90 degrees so it points down, toward the sheet.
        DSIcon(
            icon = ZoltIcons.chevronRight,
            sizePt = 10f,
            color = DSColor.textTertiary,
            modifier = Modifier.rotate(90f),
        )
    }
}
