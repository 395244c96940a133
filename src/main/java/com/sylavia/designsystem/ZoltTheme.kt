/*
 * Wraps content in a Material 3 dark scheme built from DSColor and then sets the default content
 * colour and text style, so Material components and plain text inside use the palette without
 * being given colours.
 */
package com.sylavia.designsystem

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/** The app-wide dark theme: Material 3 colours from [DSColor], primary text as the content colour. */
@Composable
fun ZoltTheme(content: @Composable () -> Unit) {
    // Roles not named here, such as secondary or onError, keep darkColorScheme's own values.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = DSColor.accentStart,
            onPrimary = DSColor.accentForeground,
            background = DSColor.appBackground,
            onBackground = DSColor.textPrimary,
            surface = DSColor.surfaceSidebar,
            onSurface = DSColor.textPrimary,
            surfaceVariant = DSColor.surfaceInput,
            onSurfaceVariant = DSColor.textSecondary,
            outline = DSColor.borderMedium,
            error = DSColor.errorText,
        ),
    ) {
        // Sits inside MaterialTheme so these are the innermost providers for content.
        CompositionLocalProvider(
            LocalContentColor provides DSColor.textPrimary,
            LocalTextStyle provides DSFont.body,
            content = content,
        )
    }
}
