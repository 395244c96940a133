package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSGradientProgressBar
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings

// Loading state: a column with a spinner, the catalog caption, an optional
// stage label and a progress bar.
@Composable
private fun LoadingState(model: MainViewModel) {
    val strings = LocalStrings.current
    // Safe-drawing insets are applied before the 24dp padding, so the padding is added on top of
    // system bars and cutouts and the centered group never sits under them.
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DSSpinner(size = 36.dp)
        DSText(text = strings.loadingCatalog, style = DSFont.bodySemibold)
        // A null stage emits no label at all, so spacedBy leaves no empty 16dp gap between the
        // caption and the bar.
        model.loadingStage?.let {
            DSText(text = strings.loadingStage(it), style = DSFont.footnote, color = DSColor.textTertiary)
        }
        // The bar takes a Float, so loadingProgress is converted here.
        DSGradientProgressBar(
            progress = model.loadingProgress.toFloat(),
            modifier = Modifier.width(220.dp),
            height = 4.dp,
        )
    }
}
