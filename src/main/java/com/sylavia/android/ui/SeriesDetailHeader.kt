/*
 * Renders the year, seasons label and star rating from the detail view model, in that order, as
 * consecutive composables with no wrapping layout.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.SeriesDetailViewModel

/**
 * Year / seasons / rating header lines shown beneath the metadata panel.
 */
internal class SeriesDetailHeader(private val viewModel: SeriesDetailViewModel) {
    @Composable
    operator fun invoke() {
        // The year and rating lines are skipped when their values are null; the seasons label
        // always shows.
        viewModel.displayYear?.let {
            DSText(text = it, font = DSFont.bodyMedium, color = DSColor.textSecondary)
        }
        DSText(
            text = viewModel.seasonsLabel,
            font = DSFont.bodyMedium,
            color = DSColor.textSecondary,
        )
        viewModel.displayRating?.let { StarRating(value = it) }
    }
}
