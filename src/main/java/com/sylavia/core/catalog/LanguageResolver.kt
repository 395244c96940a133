package com.sylavia.core.catalog

import com.sylavia.core.model.Category

/**
 * Which content language a catalog entry has, and whether it matches the chosen one. Languages are
 * the canonical filter languages of [LanguageTagParser] ("Français", "Anglais", …), possibly
 * several "/"-joined ("Anglais/Français").
 */
object LanguageResolver {
    /**
     * True when [preferred] is one of the "/"-separated parts of [language]. An entry without a
     * language never matches a preference.
     */
    fun matchesPreferred(language: String?, preferred: String): Boolean =
        language != null && language.split('/').any { it == preferred }

    /** Category id → the filter language its name implies; categories that imply none are left out. */
    fun categoryFilterLanguages(categories: List<Category>): Map<String, String> = buildMap {
        for (category in categories) {
            val language = LanguageTagParser.parseCategoryName(category.name) ?: continue
            put(category.id, language)
        }
    }

    /**
     * The filter language of one entry: the language of its own title tag, else the language of its
     * category ([categoryLanguages], from [categoryFilterLanguages]), else null.
     */
    fun resolveFilterLanguage(
        info: TitleLanguageInfo,
        categoryId: String,
        categoryLanguages: Map<String, String>,
    ): String? = info.filterLanguage ?: categoryLanguages[categoryId]
}
