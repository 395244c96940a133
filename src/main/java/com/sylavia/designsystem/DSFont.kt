/*
 * Fixed text styles that set only size and weight (the mono style sets size and family instead),
 * leaving every other TextStyle field unspecified.
 */
package com.sylavia.designsystem

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The app's text styles; colours are left to the caller. */
object DSFont {
    val sidebarLogo = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val sectionTitle = TextStyle(fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
    /**
     * ZoltTheme provides body as the default text style, so text without a style gets 15 sp
     * Normal.
     */
    val body = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal)
    /**
     * The three 15 sp styles differ only in weight: 400, 500 and 600.
     */
    val bodyMedium = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium)
    val bodySemibold = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    val callout = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
    val footnote = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal)
    val caption = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
    val caption2 = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Normal)

    /** Times, percentages and episode numbers. */
    val mono = TextStyle(fontSize = 13.sp, fontFamily = FontFamily.Monospace)
}
