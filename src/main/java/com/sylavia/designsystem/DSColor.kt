package com.sylavia.designsystem

import androidx.compose.ui.graphics.Color

/** The app's dark colour palette. */
object DSColor {
    /** Solid accent: selected items, links and accent icons; also where the gradient starts. */
    val accentStart = Color(0xFF8B6CFF)

    /** Where the accent gradient ends; also the success tint. */
    val accentEnd = Color(0xFF2FD4B5)

    /** Text and icons drawn on the accent gradient. */
    val accentForeground = Color(0xFFFFFFFF)

    /** Screen background. */
    val appBackground = Color(0xFF0B0B10)

    /** Modal cards and sheets. */
    val surfaceSidebar = Color(0xFF17171E)

    /** Tiles, cards and image placeholders. */
    val surfaceCard = Color(0xFF1F1F28)

    /** Text fields, chips and small buttons. */
    val surfaceInput = Color(0xFF2A2A35)

    /** Hairline borders of cards and sheets. */
    val borderSubtle = Color(0x1FFFFFFF)

    /** Borders of inputs, chips and tiles. */
    val borderMedium = Color(0x38FFFFFF)

    /** Main text. */
    val textPrimary = Color(0xFFF4F4F7)

    /** Secondary text and neutral icons. */
    val textSecondary = Color(0xFFBDBDC8)

    /** Hints and metadata. */
    val textTertiary = Color(0xFF92929F)

    /** The faintest text: labels, counters, disabled-looking hints. */
    val textQuaternary = Color(0xFF6E6E7B)

    /** Background of a selected chip. */
    val brandPrimary = Color(0xFF5B3FD6)

    /** Background of a selected row or segment. */
    val navActiveBackground = Color(0xFF2E2750)

    /** Error messages and icons. */
    val errorText = Color(0xFFFF6B6B)

    /** Background of an error banner. */
    val errorBackground = Color(0x26FF453A)

    /** Border of an error banner. */
    val errorBorder = Color(0x66FF453A)
}
