package com.sylavia.presentation.i18n

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The interface copy of the current composition; the activity provides the app language's. */
val LocalStrings: ProvidableCompositionLocal<Strings> = staticCompositionLocalOf { StringsEn }

/** The [Strings] object of [language]. */
fun strings(language: AppLanguage): Strings = when (language) {
    AppLanguage.En -> StringsEn
    AppLanguage.Fr -> StringsFr
    AppLanguage.De -> StringsDe
    AppLanguage.It -> StringsIt
    AppLanguage.Pt -> StringsPt
    AppLanguage.Es -> StringsEs
}
