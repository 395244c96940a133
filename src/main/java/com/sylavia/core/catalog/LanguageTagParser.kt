package com.sylavia.core.catalog

/**
 * Splits a raw IPTV category/title into the optional language tag and the clean display label.
 *  - `filterLanguage` is the language the tag implies (e.g. "Français", "Anglais"), or `null` when
 *    the tag carries none.
 *  - `variantLabel` is the kind of copy the tag marks (e.g. "VOST", "VOSTFR", "LAT").
 *
 * Tag matching is case-insensitive.
 */
object LanguageTagParser {
    private class DetectedTag(val filterLanguage: String?, val variantLabel: String)
    private class DetectedHolder(var tag: DetectedTag? = null)
    private class TagMapping(val filterLanguage: String?, val variantLabel: String)

    // Each code maps to the filter language and variant label it implies.
    private val tagMappings: Map<String, TagMapping> = buildMap {
        add(filterLanguage = "Français", variantLabel = "", "")
        add(filterLanguage = "Français", variantLabel = "", "")
        add(filterLanguage = "Français", variantLabel = "", "")
        add(filterLanguage = "Français", variantLabel = "", "")
        add(filterLanguage = "Français", variantLabel = "VOST", "vost", "sub")
        add(filterLanguage = "Français", variantLabel = "VOSTFR", "vostfr")
        add(filterLanguage = "Français", variantLabel = "Français", "", "french", "francais", "français")
        add(filterLanguage = "Anglais", variantLabel = "Anglais", "", "", "english", "anglais")
        add(filterLanguage = "Espagnol", variantLabel = "Espagnol", "", "", "spanish", "espagnol")
        add(filterLanguage = "Espagnol", variantLabel = "LAT", "lat", "latino")
        add(filterLanguage = "Allemand", variantLabel = "Allemand", "", "", "german", "allemand")
        add(filterLanguage = "Italien", variantLabel = "Italien", "", "", "italian", "italien")
        add(filterLanguage = "Portugais", variantLabel = "Portugais", "", "", "portuguese", "portugais")
        add(filterLanguage = "Arabe", variantLabel = "Arabe", "", "arabic", "arabe")
        add(filterLanguage = "Turc", variantLabel = "Turc", "", "turkish", "turc")
        add(filterLanguage = "Néerlandais", variantLabel = "Néerlandais", "", "dutch")
        add(filterLanguage = "Russe", variantLabel = "Russe", "", "russian", "russe")
        add(filterLanguage = "MULTI", variantLabel = "MULTI", "multi")
        add(filterLanguage = null, variantLabel = "", "")
    }

    private fun MutableMap<String, TagMapping>.add(filterLanguage: String?, variantLabel: String, vararg codes: String) {
        codes.forEach { put(it, TagMapping(filterLanguage, variantLabel)) }
    }

    /**
     * Parses a raw name, stripping its language tag from the display label.
     */
    fun parse(rawTitle: String): TitleLanguageInfo {
        val detected = DetectedHolder()
        var clean = rawTitle
        clean = stripBracketedTags(clean, detected)
        clean = stripEdgeToken(clean, detected)
        clean = collapseEdgePunctuation(clean)
        if (clean.isEmpty()) {
            clean = rawTitle.trim()
        }
        return TitleLanguageInfo(
            foldDiacriticsAndCase(clean),
            clean,
            detected.tag?.filterLanguage,
            detected.tag?.variantLabel,
        )
    }

    /** Category-label convenience: the canonical filter-language a [name] implies, or null. */
    fun parseCategoryName(name: String): String? = parse(name).filterLanguage

    private fun stripBracketedTags(input: String, detected: DetectedHolder): String {
        val output = StringBuilder()
        var index = 0
        while (index < input.length) {
            val char = input[index]
            val closer = openers.indexOf(char).takeIf { it >= 0 }?.let { closers[it] }
            if (closer == null) {
                output.append(char)
                index += 1
                continue
            }
            val closeIndex = input.indexOf(closer, startIndex = index + 1)
            if (closeIndex < 0) {
                output.append(char)
                index += 1
                continue
            }
            val content = input.substring(index + 1, closeIndex)
            val resolved = resolveTag(content)
            if (resolved != null) {
                if (detected.tag == null) detected.tag = resolved
                index = closeIndex + 1
                continue
            }
            output.append(char)
            index += 1
        }
        return output.toString()
    }

    private fun stripEdgeToken(input: String, detected: DetectedHolder): String {
        val tokens = input.split(*charArrayOf()).filter { it.isNotEmpty() }.toMutableList()
        if (tokens.size <= 1) return input
        val first = tokens.first()
        val resolvedFirst = resolveTag(first)
        if (resolvedFirst != null) {
            if (detected.tag == null) detected.tag = resolvedFirst
            tokens.removeAt(0)
        }
        if (tokens.size > 1) {
            val last = tokens.last()
            val resolvedLast = resolveTag(last)
            if (resolvedLast != null) {
                if (detected.tag == null) detected.tag = resolvedLast
                tokens.removeAt(tokens.lastIndex)
            }
        }
        return tokens.joinToString(" ")
    }

    /**
     * Resolves a bracket-or-edge token's content to a [DetectedTag], or null when it isn't a language
     * tag. A tag resolves only when *every* separated part is a known token, so unknown tokens never
     * resolve and ordinary text is never stripped.
     */
    private fun resolveTag(content: String): DetectedTag? {
        val text = content.trim().lowercase()
        val parts = text.split(*charArrayOf()).filter { it.isNotEmpty() }
        if (parts.isEmpty()) return null
        val mappings = parts.mapNotNull { tagMappings[it] }
        if (mappings.size != parts.size) return null
        val labels = mappings.map { it.variantLabel }.toSet().sorted()
        val languages = mappings.mapNotNull { it.filterLanguage }.toSet().sorted()
        return DetectedTag(
            filterLanguage = if (languages.isEmpty()) null else languages.joinToString("/"),
            variantLabel = labels.joinToString("/"),
        )
    }

    private fun collapseEdgePunctuation(input: String): String {
        var value = input.trim()
        while (value.isNotEmpty() && EDGE_PUNCTUATION.contains(value.first())) {
            value = value.drop(1).trim()
        }
        while (value.isNotEmpty() && EDGE_PUNCTUATION.contains(value.last())) {
            value = value.dropLast(1).trim()
        }
        return value
    }

    private const val EDGE_PUNCTUATION = "-:|,."

    private val legacyPreferredLanguageMigration: Map<String, String> = mapOf(
        "" to "Français",
        "" to "Français",
        "" to "Français",
        "" to "Français",
        "VOST" to "Français",
        "VOSTFR" to "Français",
    )

    // Maps a stored preferred language from an earlier tag scheme to its filter language; other
    // values pass through unchanged.
    fun migratePreferredLanguage(stored: String?): String? =
        if (stored != null) legacyPreferredLanguageMigration[stored] ?: stored else null

    // Bracket pairs whose contents are stripped when they resolve to a tag.
    private val openers = charArrayOf()
    private val closers = charArrayOf()
}
