package com.sylavia.jobs

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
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
import java.io.File
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * How a job test starts: with the IPTV stand-in saved as the active source ([source]) and/or
 * one viewer profile already created ([profile]), both through the app's own stores.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class Start(val source: Boolean = false, val profile: Boolean = false)

/**
 * The outer rule of a job test class: applies [Start] before MainActivity launches, and afterwards
 * signs out and drops the stored Supabase sessions (the next test's app would restore them). The sample update
 * feed's offer counts as dismissed, so its card does not cover the screens of these jobs.
 */
fun startRule() = TestRule { base, description ->
    object : Statement() {
        override fun evaluate() {
            val start = description.getAnnotation(Start::class.java)
            val app = ApplicationProvider.getApplicationContext<ZoltPhoneApp>()
            app.env.updater.setDismissedVersion(SAMPLE_UPDATE_VERSION)
            if (start?.source == true) AppHarness.addIptvSource(app)
            if (start?.profile == true) app.env.profileCoordinator.createProfile("Me", isKids = false)
            try {
                base.evaluate()
            } finally {
                signOut(app)
                AppHarness.clearSessions()
            }
        }
    }
}

/** Signs a test's Zolt account out, so the next test's app cannot restore its session. */
private fun signOut(app: ZoltPhoneApp) {
    val sync = app.env.sync
    if (sync.session == null) return
    app.env.appScope.launch { sync.signOut() }
    val end = System.currentTimeMillis() + NETWORK_MS
    while (sync.session != null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** The version stubs/data/update/latest.json offers. */
private val SAMPLE_UPDATE_VERSION =
    Json.parseToJsonElement(File("stubs/data/update/latest.json").readText()).jsonObject["version"]!!.jsonPrimitive.content

/** Network work runs on real threads against the stand-ins: how long a screen may take. */
const val NETWORK_MS = 20_000L

/** Waits until [text] is on screen, then returns its first node; on a timeout the screen is printed. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    awaitScreen("'$text' shown") { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text, substring)[0]
}

/** Waits until [text] is gone from the screen. */
fun ComposeTestRule.awaitGone(text: String, substring: Boolean = false) =
    awaitScreen("'$text' gone") { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

/**
 * Waits for [condition] (network work), printing the screen when it never holds. Each poll also
 * lets the main looper's clock move on, so work delayed on the main thread comes due as in real time.
 */
fun ComposeTestRule.awaitScreen(what: String, condition: () -> Boolean) {
    try {
        waitUntil(NETWORK_MS) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); condition() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("not $what; screen:\n" + onRoot().printToString(), e)
    }
}

/** Taps the first node showing [text]. */
fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    awaitText(text, substring).performClick()
}

/** Scrolls the page's vertical list until [text] is on screen. */
fun ComposeTestRule.scrollTo(text: String) {
    onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .performScrollToNode(hasText(text))
}

/** Taps the bottom bar's tab labelled [label] (the bar comes after the page, so its node is the last one). */
fun ComposeTestRule.tab(label: String) {
    awaitText(label)
    onAllNodesWithText(label).fetchSemanticsNodes().size.let { onAllNodesWithText(label)[it - 1].performClick() }
}

/** Types [value] into the empty text field whose placeholder is [placeholder]. */
fun ComposeTestRule.type(placeholder: String, value: String) {
    awaitText(placeholder)
    onNode(hasSetTextAction() and hasAnyDescendant(hasText(placeholder)), useUnmergedTree = true).performTextInput(value)
}

/** Replaces the text of the text field now holding [current] (for a password field, pass null). */
fun ComposeTestRule.retype(current: String?, value: String) {
    val field = if (current == null) SemanticsMatcher.keyIsDefined(SemanticsProperties.Password) else hasText(current)
    onNode(hasSetTextAction() and field).performTextReplacement(value)
}

/**
 * Taps a button without text (an icon) in the row of [text]: the nearest one after it, or with
 * [before] the nearest one before it.
 */
fun ComposeTestRule.tapIcon(text: String, before: Boolean = false) {
    val anchor = awaitText(text).fetchSemanticsNode().boundsInRoot
    val icons = onAllNodes(hasClickAction() and SemanticsMatcher("has no text") { SemanticsProperties.Text !in it.config })
        .fetchSemanticsNodes()
        .filter { it.boundsInRoot.top < anchor.bottom && it.boundsInRoot.bottom > anchor.top }
    val icon = if (before) icons.filter { it.boundsInRoot.right <= anchor.right }.maxBy { it.boundsInRoot.left }
    else icons.filter { it.boundsInRoot.left >= anchor.left }.minBy { it.boundsInRoot.left }
    onAllNodes(SemanticsMatcher("node ${icon.id}") { it.id == icon.id })[0].performClick()
}

/** System back, as the device's back gesture sends it. */
fun AndroidComposeTestRule<*, MainActivity>.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
}
