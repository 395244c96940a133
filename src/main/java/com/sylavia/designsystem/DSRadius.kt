package com.sylavia.designsystem

import androidx.compose.ui.unit.dp

/** Corner radii of the design system. */
object DSRadius {
    val button = 12.dp
    val modal = 20.dp
    val card = 14.dp
    val input = 10.dp
    val categoryRow = 8.dp
    val navRow = 10.dp
    val tab = 16.dp
}
