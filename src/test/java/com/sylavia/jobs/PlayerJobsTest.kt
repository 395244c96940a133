package com.sylavia.jobs

import android.view.WindowManager
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import com.sylavia.AppHarness
import com.sylavia.presentation.i18n.StringsEn
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job tests: global search, and playing a channel and a movie. */
class PlayerJobsTest : AppJobs() {

    private val keepsScreenOn: Boolean
        get() = compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /** "or" is in a channel (Sport Plus), movies (Harbor, Northern) and a series (Orchard) of the sample. */
    @Test
    fun searchFindsChannelMovieAndSeries() {
        awaitText(StringsEn.allChannels)
        openSearch()
        compose.onNode(hasSetTextAction()).performTextInput("or")
        awaitText(StringsEn.liveTv.uppercase())
        awaitText(StringsEn.movies.uppercase())
        awaitText(StringsEn.series.uppercase())
        awaitText("Silent Harbor", substring = true)
        awaitText("Orchard", substring = true)
        assertEquals(2, count("Sport Plus", substring = true))
    }

    /** The live channel opens the player over the grid and back closes it; a movie played past its start shows in Continue watching. */
    @Test
    fun playChannelThenMovieProgress() {
        val channel = "EN - News 24"
        awaitText(channel).performClick()
        // The open player keeps the screen on and shows the channel's title above the grid's cell.
        compose.waitUntil(WAIT_MS) { keepsScreenOn && count(channel) == 2 }
        back()
        compose.waitUntil(WAIT_MS) { !keepsScreenOn && count(channel) == 1 }

        // Continue watching is a Pro page: test code alone inserts a paid row for the account.
        val session = signUpElsewhere("viewer@example.org", "secret-42")
        val userId = session.getValue("user").jsonObject.getValue("id").jsonPrimitive.content
        AppHarness.supabase.insertRow("subscriptions", buildJsonObject { put("user_id", userId); put("plan", "lifetime") })
        signInOnScreen("viewer@example.org", "secret-42", create = false)

        tap(StringsEn.movies)
        tap("Paper Moons (2021)")
        tap(StringsEn.start)
        // Seeks halfway through the 5 s sample through the player's seek bar.
        val seekBar = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        compose.waitUntil(WAIT_MS) { count("0:05", substring = true) > 0 }
        seekBar.performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        back()
        compose.waitUntil(WAIT_MS) { !keepsScreenOn }
        back()
        tap(StringsEn.moreTab)
        awaitGone("Paper Moons", substring = true)
        tap(StringsEn.continueWatching)
        awaitText("Paper Moons", substring = true)
    }
}
