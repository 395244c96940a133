package com.sylavia.jobs

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.sylavia.AppHarness
import com.sylavia.android.MainActivity
import com.sylavia.android.ZoltPhoneApp
import com.sylavia.presentation.i18n.StringsEn
import com.sylavia.stubs.ShadowGmsBarcodeScanning
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.math.abs
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start of a job test: MainActivity under Robolectric on the stand-ins of [AppHarness]. Before
 * the launch, [prepare] readies the app through its own stores; the helpers drive the screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", shadows = [ShadowGmsBarcodeScanning::class])
abstract class AppJobs {
    companion object {
        /** Network work runs on real threads against the stand-ins: how long a screen may take. */
        const val WAIT_MS = 30_000L

        @BeforeClass
        @JvmStatic
        fun startStubs() {
            AppHarness.start()
        }
    }

    val app: ZoltPhoneApp get() = ApplicationProvider.getApplicationContext()
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                prepare(description.methodName)
                try {
                    base.evaluate()
                } finally {
                    // The next test's app loads, as it is created, the session this one stored.
                    AppHarness.clearSessions()
                }
            }
        }
    }).around(compose)

    /**
     * Runs before the launch: the IPTV stand-in as the source, one profile, and the feed's update
     * set aside (it would open its card over any job).
     */
    open fun prepare(test: String) {
        AppHarness.addIptvSource(app)
        app.env.profileCoordinator.createProfile("Me", false)
        app.env.updater.setDismissedVersion(offeredUpdate)
    }

    /** The version the update stand-in offers. */
    val offeredUpdate: String
        get() = Json.parseToJsonElement(File("stubs/data/update/latest.json").readText())
            .jsonObject.getValue("version").jsonPrimitive.content

    fun count(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().size

    /** Waits until [text] is shown, then returns its first node. */
    fun await(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(WAIT_MS) { count(text, substring) > 0 }
        return compose.onAllNodesWithText(text, substring).onFirst()
    }

    fun awaitGone(text: String, substring: Boolean = false) = compose.waitUntil(WAIT_MS) { count(text, substring) == 0 }

    fun tap(text: String, substring: Boolean = false) {
        await(text, substring).performClick()
    }

    /** The system back button. */
    fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /** Types into the text field showing [placeholder]. */
    fun type(placeholder: String, value: String) {
        compose.onNode(hasSetTextAction() and hasAnyDescendant(hasText(placeholder)), useUnmergedTree = true)
            .performTextInput(value)
    }

    /** Taps the round search button in the notch of the tab bar (it shows an icon only). */
    fun openSearch() {
        val root = compose.onRoot().fetchSemanticsNode().boundsInRoot
        val button = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { SemanticsProperties.Text !in it.config && abs(it.boundsInRoot.center.x - root.center.x) < 2f }
            .maxBy { it.boundsInRoot.top }
        compose.onNode(SemanticsMatcher("search button") { it.id == button.id }).performClick()
    }

    /**
     * Signs in from More's Zolt row (creating the account first when [create]) and names the
     * account's first profile when the account has none.
     */
    fun signInOnScreen(email: String, password: String, create: Boolean) {
        tap(StringsEn.moreTab)
        tap(StringsEn.signInWithZoltAccount)
        if (create) tap(StringsEn.createAccountTab)
        type(StringsEn.email, email)
        type(StringsEn.passwordMinLength, password)
        if (create) {
            type(StringsEn.confirmPassword, password)
            tap(StringsEn.createTheAccount)
        } else {
            compose.onAllNodesWithText(StringsEn.signIn).onLast().performClick()
        }
        compose.waitUntil(WAIT_MS) { count(StringsEn.profileName) > 0 || count(StringsEn.allChannels) > 0 }
        if (count(StringsEn.profileName) > 0) {
            type(StringsEn.profileName, "Me")
            tap(StringsEn.createProfile)
        }
        await(StringsEn.allChannels)
    }

    /** The https links the app opened in another app since the last call. */
    fun openedLinks(): List<String> =
        generateSequence { shadowOf(app).nextStartedActivity }
            .filter { it.action == Intent.ACTION_VIEW }
            .mapNotNull { it.dataString }
            .toList()

    /** A call to a stand-in as another device makes it; returns the status and the body. */
    fun call(method: String, url: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val request = HttpRequest.newBuilder(URI(url))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", "application/json")
            .header("apikey", AppHarness.supabase.anonKey)
        token?.let { request.header("Authorization", "Bearer $it") }
        val response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString())
        return response.statusCode() to response.body()
    }

    /** Creates an account on the Supabase stand-in from another device; its session answer. */
    fun signUpElsewhere(email: String, password: String): JsonObject = Json.parseToJsonElement(
        call("POST", "${AppHarness.supabase.url}/auth/v1/signup", """{"email":"$email","password":"$password"}""").second,
    ).jsonObject
}
