package com.sylavia.jobs

import com.sylavia.AppHarness
import com.sylavia.presentation.i18n.AppLanguage
import com.sylavia.presentation.i18n.StringsEn
import com.sylavia.presentation.i18n.StringsFr
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 15 and 16: the settings page, and the in-app update. */
class SettingsJobsTest : AppJobs() {

    /** The update job starts with the feed's update not set aside. */
    override fun prepare(test: String) {
        AppHarness.addIptvSource(app)
        app.env.profileCoordinator.createProfile("Me", false)
        if (test != "updateCardDownloadsToReady") app.env.updater.setDismissedVersion(offeredUpdate)
    }

    @Test
    fun settingsUserAgentLanguageAndSources() {
        tap(StringsEn.moreTab)
        tap(StringsEn.settings)
        await("Sample")
        await("${StringsEn.xtreamCodes} · ${AppHarness.iptv.baseUrl}")

        type(StringsEn.userAgentPlaceholder, "  JobAgent/1.0 ")
        tap(StringsEn.save)
        assertEquals("JobAgent/1.0", app.env.cacheManager.loadUserAgent())

        tap(StringsEn.languageAutomatic)
        tap(AppLanguage.Fr.nativeName)
        await(StringsFr.sourcesTitle)
        assertEquals(0, count(StringsEn.sourcesTitle))
    }

    /** The sample feed offers a newer build than the app's: its card opens, and the download gets ready to install. */
    @Test
    fun updateCardDownloadsToReady() {
        await(StringsEn.updateAvailableText(offeredUpdate))
        tap(StringsEn.downloadUpdate)
        await(StringsEn.updateReadyTitle)
    }
}
