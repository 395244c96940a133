package com.sylavia.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** A menu row with a label, an icon, an optional accent and the suspend [action] it runs. */
internal class MenuEntry(
    val label: String,
    val icon: ImageVector,
    val isAccent: Boolean = false,
    val action: suspend () -> Unit
)
