package com.sylavia.presentation.i18n

/**
 * An interface language the app ships, one per [Strings] object, in picker order.
 *  - [code]: the two-letter ISO 639-1 code; saved as the app preference and synced as the
 *    account language.
 *  - [nativeName]: the language's name in itself, shown in the language picker.
 */
enum class AppLanguage(val code: String, val nativeName: String) {
    En("en", "English"),
    Fr("fr", "Français"),
    De("de", "Deutsch"),
    It("it", "Italiano"),
    Pt("pt", "Português"),
    Es("es", "Español");

    companion object {
        /** The language saved or synced as [code]; null for null or a language the app lacks. */
        fun fromCode(code: String?): AppLanguage? = entries.firstOrNull { it.code == code }

        /**
         * The explicit [preference] when there is one, otherwise the language of the device
         * ([deviceLanguage] is `Locale.language`, e.g. "de"), and English when the app lacks it.
         */
        fun resolve(preference: AppLanguage?, deviceLanguage: String): AppLanguage =
            preference ?: fromCode(deviceLanguage) ?: En
    }
}

/** TMDB `language` parameter for [language]; pt is the Brazilian wording of [StringsPt]. */
fun getTmdbLanguage(language: AppLanguage): String = when (language) {
    AppLanguage.En -> "en-US"
    AppLanguage.Fr -> "fr-FR"
    AppLanguage.De -> "de-DE"
    AppLanguage.It -> "it-IT"
    AppLanguage.Pt -> "pt-BR"
    AppLanguage.Es -> "es-ES"
}

/**
 * The catalog's filter language for [language]: the canonical name the language tags resolve to
 * (a key of [Strings.contentLanguageNames]), used to prefer that version of a title.
 */
fun getContentLanguage(language: AppLanguage): String = when (language) {
    AppLanguage.En -> "Anglais"
    AppLanguage.Fr -> "Français"
    AppLanguage.De -> "Allemand"
    AppLanguage.It -> "Italien"
    AppLanguage.Pt -> "Portugais"
    AppLanguage.Es -> "Espagnol"
}
