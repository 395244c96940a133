/*
 * Renders a one-line, footnote-sized HUD label that joins the localized playback speed caption
 * with the current rate from the player view model, formatted by speedLabel.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.Composable
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.PlayerViewModel
import com.sylavia.presentation.i18n.Strings

/**
 * Playback speed label shown in the HUD.
 */
private class HudSpeedLabel(
    private val strings: Strings,
    private val viewModel: PlayerViewModel
) {
    @Composable
    operator fun invoke() {
        // maxLines = 1 keeps the label from wrapping inside the HUD.
        DSText(
            text = "${strings.playbackSpeed} ${speedLabel(viewModel.playbackRate)}",
            font = DSFont.footnote,
            maxLines = 1
        )
    }
}
