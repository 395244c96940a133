package com.sylavia.jobs

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.sylavia.AppHarness
import com.sylavia.android.MainActivity
import com.sylavia.android.ZoltPhoneApp
import com.sylavia.presentation.i18n.StringsEn
import com.sylavia.stubs.ShadowGmsBarcodeScanning
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 1-4 of issue 13: adding Xtream and M3U sources, testing a source, managing profiles. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", shadows = [ShadowGmsBarcodeScanning::class])
class SourceJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubs() {
            AppHarness.start()
        }
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(startRule()).around(compose)

    private val iptv = AppHarness.iptv

    @Test
    @Start(profile = true)
    fun addXtreamSource() {
        compose.type(StringsEn.hostPlaceholder, iptv.baseUrl)
        compose.type(StringsEn.username, iptv.username)
        compose.type(StringsEn.password, "wrong")
        compose.tap(StringsEn.signIn)
        compose.awaitText(StringsEn.xtreamInvalidCredentials)

        compose.retype(null, iptv.password)
        compose.tap(StringsEn.signIn)
        compose.awaitText(StringsEn.allChannels)
        compose.awaitText("News 24", substring = true)
    }

    @Test
    @Start(profile = true)
    fun addM3uSource() {
        compose.tap(StringsEn.m3uPlaylist)
        compose.type(StringsEn.m3uUrlPlaceholder, iptv.playlistUrl)
        compose.tap(StringsEn.signIn)
        compose.awaitText(StringsEn.allChannels)
        compose.awaitText("Sport Plus", substring = true)
    }

    @Test
    @Start(source = true, profile = true)
    fun testSourceFromSettings() {
        compose.tab(StringsEn.moreTab)
        compose.tap(StringsEn.settings)
        compose.tapIcon("Sample")
        // The sample catalog: 4 channels, 4 movies, 3 series.
        compose.awaitText(StringsEn.testResultXtream("4", "4", "3"))
    }

    @Test
    @Start(source = true)
    fun createSwitchEditAndDeleteProfiles() {
        val app = compose.activity.application as ZoltPhoneApp
        val sync = app.env.sync
        // Pro needs a Zolt account: one signed up by test code, still free.
        app.env.appScope.launch { sync.signUp("profiles-${System.nanoTime()}@example.test", "correct-horse-9") }
        compose.awaitScreen("signed in") { sync.session != null && !sync.isSyncing }

        compose.type(StringsEn.profileName, "Ann")
        compose.tap(StringsEn.createProfile)
        compose.tab(StringsEn.moreTab)
        compose.tap("Ann")
        // A free account stops at one profile: Add opens the Pro card instead of a second form.
        compose.tap(StringsEn.add)
        compose.awaitText(StringsEn.proReasonProfiles)
        compose.awaitGone(StringsEn.newProfile)
        compose.back()

        // Only test code makes the account Pro: a paid subscription row in the stand-in.
        AppHarness.supabase.insertRow("subscriptions", buildJsonObject { put("user_id", sync.session!!.userId); put("plan", "lifetime") })
        app.env.appScope.launch { sync.reloadSubscription() }
        compose.awaitScreen("Pro") { sync.isPro }

        compose.tap("Ann")
        compose.tap(StringsEn.add)
        compose.type(StringsEn.profileName, "Bo")
        compose.tap(StringsEn.createProfile)
        // Switch: the main screen restarts on the new profile, which More then shows as the active one.
        compose.tap("B")
        compose.tab(StringsEn.moreTab)
        compose.awaitText("Bo")

        // Edit: rename it.
        compose.tap("Bo")
        compose.tapIcon("B")
        compose.retype("Bo", "Bob")
        compose.tap(StringsEn.save)
        compose.awaitText("Bob")

        // Delete it (two steps): the main screen restarts on Ann, the one profile left.
        compose.tapIcon("B")
        compose.tap(StringsEn.deleteThisProfile)
        compose.tap(StringsEn.delete)
        compose.tab(StringsEn.moreTab)
        compose.tap("Ann")
        compose.awaitGone("Bob")
    }
}
