/*
 * Checks how AppLanguage.resolve ranks its inputs: an explicit choice beats the device language
 * code, a missing choice (also as fromCode(null) gives it) defers to the device code, and an
 * unrecognised device code yields En.
 */
package com.sylavia.presentation.i18n

import org.junit.Assert.assertEquals
import org.junit.Test

class AppLanguageTest {
    @Test
    fun explicitChoiceWinsOverTheDeviceLanguage() {
        assertEquals(AppLanguage.It, AppLanguage.resolve(AppLanguage.It, "de"))
    }

    @Test
    fun withoutChoiceTheDeviceLanguageIsUsed() {
        assertEquals(AppLanguage.Pt, AppLanguage.resolve(null, "pt"))
        assertEquals(AppLanguage.Pt, AppLanguage.resolve(AppLanguage.fromCode(null), "pt"))
    }

    @Test
    fun unknownDeviceLanguageFallsBackToEnglish() {
        assertEquals(AppLanguage.En, AppLanguage.resolve(null, "ja"))
    }
}
