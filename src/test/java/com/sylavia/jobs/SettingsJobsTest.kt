package com.sylavia.jobs

import androidx.compose.ui.test.assertIsDisplayed
import com.sylavia.AppHarness
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.IPTVSource
import com.sylavia.presentation.i18n.AppLanguage
import com.sylavia.presentation.i18n.StringsEn
import com.sylavia.presentation.i18n.StringsFr
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job tests: the settings page, and the in-app update. */
class SettingsJobsTest : AppJobs() {

    @Test
    fun settingsUserAgentLanguageAndSources() {
        // A second source, the stand-in's M3U playlist: its row offers Activate.
        app.env.accountStore.upsertSource(IPTVSource("PLAYLIST", "Playlist", Account(AccountType.M3U, m3uURL = AppHarness.iptv.playlistUrl)))
        tap(StringsEn.moreTab)
        tap(StringsEn.settings)
        awaitText("Sample")
        awaitText("${StringsEn.xtreamCodes} · ${AppHarness.iptv.baseUrl}")
        awaitText("Playlist").assertIsDisplayed()
        awaitText("${StringsEn.m3uPlaylist} · 127.0.0.1").assertIsDisplayed()

        type(StringsEn.userAgentPlaceholder, "  JobAgent/1.0 ")
        tap(StringsEn.save)
        assertEquals("JobAgent/1.0", app.env.cacheManager.loadUserAgent())

        tap(StringsEn.languageAutomatic)
        tap(AppLanguage.Fr.nativeName)
        awaitText(StringsFr.sourcesTitle)
        assertEquals(0, count(StringsEn.sourcesTitle))
        // Activating the playlist restarts the main screen on it.
        tap(StringsFr.activate)
        awaitScreen("the playlist active") { app.env.accountStore.loadActiveSourceId() == "PLAYLIST" }
    }

    /** The sample feed offers a newer build than the app's: its card opens, and the download gets ready to install. */
    @Test
    @Start(update = true)
    fun updateCardDownloadsToReady() {
        awaitText(StringsEn.updateAvailableText(offeredUpdate))
        tap(StringsEn.downloadUpdate)
        awaitText(StringsEn.updateReadyTitle)
    }
}
