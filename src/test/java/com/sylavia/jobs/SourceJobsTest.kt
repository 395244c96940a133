package com.sylavia.jobs

import com.sylavia.AppHarness
import com.sylavia.presentation.i18n.StringsEn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Test

/** Job tests: adding Xtream and M3U sources, testing a source, managing profiles. */
class SourceJobsTest : AppJobs() {
    private val iptv = AppHarness.iptv

    @Test
    @Start(source = false)
    fun addXtreamSource() {
        type(StringsEn.hostPlaceholder, iptv.baseUrl)
        type(StringsEn.username, iptv.username)
        type(StringsEn.password, "wrong")
        tap(StringsEn.signIn)
        awaitText(StringsEn.xtreamInvalidCredentials)

        retype(null, iptv.password)
        tap(StringsEn.signIn)
        awaitText(StringsEn.allChannels)
        awaitText("News 24", substring = true)
    }

    @Test
    @Start(source = false)
    fun addM3uSource() {
        tap(StringsEn.m3uPlaylist)
        type(StringsEn.m3uUrlPlaceholder, iptv.playlistUrl)
        tap(StringsEn.signIn)
        awaitText(StringsEn.allChannels)
        awaitText("Sport Plus", substring = true)
    }

    @Test
    fun testSourceFromSettings() {
        tab(StringsEn.moreTab)
        tap(StringsEn.settings)
        tapIcon("Sample")
        // The sample catalog: 4 channels, 4 movies, 3 series.
        awaitText(StringsEn.testResultXtream("4", "4", "3"))
    }

    @Test
    @Start(profile = false)
    fun createSwitchEditAndDeleteProfiles() {
        val sync = app.env.sync
        // Pro needs a Zolt account: one signed up by test code, still free.
        app.env.appScope.launch { sync.signUp("profiles-${System.nanoTime()}@example.test", "correct-horse-9") }
        awaitScreen("signed in") { sync.session != null && !sync.isSyncing }

        type(StringsEn.profileName, "Ann")
        tap(StringsEn.createProfile)
        awaitSettled()
        tab(StringsEn.moreTab)
        tap("Ann")
        // A free account stops at one profile: Add opens the Pro card instead of a second form.
        tap(StringsEn.add)
        awaitText(StringsEn.proReasonProfiles)
        awaitGone(StringsEn.newProfile)
        back()

        // Only test code makes the account Pro: a paid subscription row in the stand-in.
        AppHarness.supabase.insertRow("subscriptions", buildJsonObject { put("user_id", sync.session!!.userId); put("plan", "lifetime") })
        app.env.appScope.launch { sync.reloadSubscription() }
        awaitScreen("Pro") { sync.isPro }

        tap("Ann")
        tap(StringsEn.add)
        type(StringsEn.profileName, "Bo")
        tap(StringsEn.createProfile)
        // Switch: the main screen restarts on the new profile, which More then shows as the active one.
        tap("B")
        tab(StringsEn.moreTab)
        awaitText("Bo")

        // Edit: rename it.
        tap("Bo")
        tapIcon("B")
        retype("Bo", "Bob")
        tap(StringsEn.save)
        awaitText("Bob")

        // Delete it (two steps): the main screen restarts on Ann, the one profile left.
        tapIcon("B")
        tap(StringsEn.deleteThisProfile)
        tap(StringsEn.delete)
        tab(StringsEn.moreTab)
        tap("Ann")
        awaitGone("Bob")
    }
}
