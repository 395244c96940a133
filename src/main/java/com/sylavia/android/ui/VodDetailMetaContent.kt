/*
 * Shows the year, duration text and star rating in that order, leaving out any whose view-model
 * value is null; year and duration share the secondary body style.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.VODDetailViewModel

@Composable
internal fun VodDetailMetaContent(viewModel: VODDetailViewModel) {
    viewModel.displayYear?.let { DSText(it, style = DSFont.bodyMedium, color = DSColor.textSecondary) }
    viewModel.displayDurationText?.let { DSText(it, style = DSFont.bodyMedium, color = DSColor.textSecondary) }
    viewModel.displayRating?.let { StarRating(it) }
}
