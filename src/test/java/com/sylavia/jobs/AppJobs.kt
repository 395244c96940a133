package com.sylavia.jobs

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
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
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.launch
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
 * How a job test starts, through the app's own stores: with the IPTV stand-in saved as the active
 * source ([source]), one viewer profile already created ([profile]), and the update feed's offer
 * set aside unless [update] (its card would open over any job). A test without it starts as [Start].
 */
@Target(AnnotationTarget.FUNCTION)
annotation class Start(val source: Boolean = true, val profile: Boolean = true, val update: Boolean = false)

/**
 * The start of a job test: MainActivity under Robolectric on the stand-ins of [AppHarness], readied
 * by [Start] before the launch and, with a source and a profile, begun once its catalog shows;
 * afterwards the account is signed out and the stored Supabase sessions are dropped (the next
 * test's app would restore them). The helpers drive the screens and act only on what is displayed.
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
                val start = description.getAnnotation(Start::class.java) ?: Start()
                if (!start.update) app.env.updater.setDismissedVersion(offeredUpdate)
                if (start.source) AppHarness.addIptvSource(app)
                if (start.profile) app.env.profileCoordinator.createProfile("Me", isKids = false)
                try {
                    base.evaluate()
                } finally {
                    signOut()
                    AppHarness.clearSessions()
                }
            }
        }
    }).around(compose).around(TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // While the catalog loads, the loader's stage label may read as a tab ("Movies"): wait it out.
                val start = description.getAnnotation(Start::class.java) ?: Start()
                if (start.source && start.profile) awaitText("News 24", substring = true)
                base.evaluate()
            }
        }
    })

    /** Signs a test's Zolt account out, so the next test's app cannot restore its session. */
    private fun signOut() {
        val sync = app.env.sync
        if (sync.session == null) return
        app.env.appScope.launch { sync.signOut() }
        val end = System.currentTimeMillis() + WAIT_MS
        while (sync.session != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The version the update stand-in offers. */
    val offeredUpdate: String
        get() = Json.parseToJsonElement(File("stubs/data/update/latest.json").readText())
            .jsonObject.getValue("version").jsonPrimitive.content

    fun count(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().size

    /** Waits until [text] is on screen, then returns its first node; on a timeout the screen is printed. */
    fun awaitText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        awaitScreen("'$text' shown") { count(text, substring) > 0 }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    /** Waits until [text] is gone from the screen. */
    fun awaitGone(text: String, substring: Boolean = false) = awaitScreen("'$text' gone") { count(text, substring) == 0 }

    /**
     * Waits for [condition] (network work), printing the screen when it never holds. Each poll also
     * lets the main looper's clock move on, so work delayed on the main thread comes due as in real time.
     */
    fun awaitScreen(what: String, condition: () -> Boolean) {
        try {
            compose.waitUntil(WAIT_MS) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); condition() }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("not $what; screen:\n" + compose.onRoot().printToString(), e)
        }
    }

    /** Taps the first node showing [text], once it is displayed. */
    fun tap(text: String, substring: Boolean = false) {
        awaitText(text, substring).assertIsDisplayed().performClick()
    }

    /** Scrolls the page's vertical list until [text] is on screen. */
    fun scrollTo(text: String) {
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText(text))
    }

    /** Taps the bottom bar's tab labelled [label] (the bar comes after the page, so its node is the last one). */
    fun tab(label: String) {
        awaitText(label)
        compose.onAllNodesWithText(label).onLast().performClick()
    }

    /** Types [value] into the displayed, empty text field whose placeholder is [placeholder]. */
    fun type(placeholder: String, value: String) {
        awaitText(placeholder)
        compose.onNode(hasSetTextAction() and hasAnyDescendant(hasText(placeholder)), useUnmergedTree = true)
            .assertIsDisplayed().performTextInput(value)
    }

    /** Replaces the text of the text field now holding [current] (for a password field, pass null). */
    fun retype(current: String?, value: String) {
        val field = if (current == null) SemanticsMatcher.keyIsDefined(SemanticsProperties.Password) else hasText(current)
        compose.onNode(hasSetTextAction() and field).performTextReplacement(value)
    }

    /**
     * Taps a button without text (an icon) in the row of [text]: the nearest one after it, or with
     * [before] the nearest one before it.
     */
    fun tapIcon(text: String, before: Boolean = false) {
        val anchor = awaitText(text).fetchSemanticsNode().boundsInRoot
        val icons = compose.onAllNodes(hasClickAction() and SemanticsMatcher("has no text") { SemanticsProperties.Text !in it.config })
            .fetchSemanticsNodes()
            .filter { it.boundsInRoot.top < anchor.bottom && it.boundsInRoot.bottom > anchor.top }
        val icon = if (before) icons.filter { it.boundsInRoot.right <= anchor.right }.maxBy { it.boundsInRoot.left }
        else icons.filter { it.boundsInRoot.left >= anchor.left }.minBy { it.boundsInRoot.left }
        compose.onAllNodes(SemanticsMatcher("node ${icon.id}") { it.id == icon.id })[0].performClick()
    }

    /** System back, as the device's back gesture sends it. */
    fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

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
        awaitScreen("signed in") { count(StringsEn.profileName) > 0 || count(StringsEn.allChannels) > 0 }
        if (count(StringsEn.profileName) > 0) {
            type(StringsEn.profileName, "Me")
            tap(StringsEn.createProfile)
        }
        awaitSettled()
    }

    /**
     * Waits until the account stops reloading after a sign-in or sign-out (each sync's end restarts
     * the main screen on its first tab): Live TV shows, no sync runs, and the account version held for a second.
     */
    fun awaitSettled() {
        val sync = app.env.sync
        var version = -1
        var since = 0L
        awaitScreen("settled on Live TV") {
            if (sync.accountVersion != version || sync.isSyncing || count(StringsEn.allChannels) == 0) {
                version = sync.accountVersion
                since = System.currentTimeMillis()
            }
            System.currentTimeMillis() - since > 1_000
        }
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
