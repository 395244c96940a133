/*
 * Renders the play button's label as a small play icon followed by text, side by side in the
 * caller's row. The text comes from the view model's resume time or falls back to the plain start
 * label.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.VODDetailViewModel
import com.sylavia.presentation.i18n.Strings

@Composable
internal fun RowScope.ResumeLabelContent(viewModel: VODDetailViewModel, strings: Strings) {
    DSIcon(ZoltIcons.playFill, size = 12f, tint = DSColor.accentForeground)
    val rt = viewModel.resumeTime
    // A null resumeTime takes the elvis branch and shows strings.start, while any non-null value
    // is formatted through strings.resumeAt.
    val resumeTimeLabel = rt?.let { strings.resumeAt(it) } ?: strings.start
    DSText(text = resumeTimeLabel, style = DSFont.bodySemibold, color = DSColor.accentForeground)
}
