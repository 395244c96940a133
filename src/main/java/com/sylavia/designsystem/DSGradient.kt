package com.sylavia.designsystem

import androidx.compose.ui.graphics.Brush

/** Gradients of the design system. */
object DSGradient {
    /** The accent gradient of primary buttons, badges and progress bars. */
    val accent: Brush = Brush.horizontalGradient(listOf(DSColor.accentStart, DSColor.accentEnd))
}
