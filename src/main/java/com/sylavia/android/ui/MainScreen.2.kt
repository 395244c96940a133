package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings

// TopBar composable: a centred title, with a back button or a language globe button at the start.
@Composable
private fun TopBar(title: String, model: MainViewModel, onBack: (() -> Unit)? = null) {
    val strings = LocalStrings.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 8.dp),
    ) {
        // The 56dp side padding keeps the centred title clear of the 44dp start button inside the
        // bar's 8dp inset (8 + 44 = 52dp). Long titles are cut to one line instead of running
        // under the button.
        DSText(title, modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp), style = DSFont.bodySemibold, maxLines = 1)
        Box(modifier = Modifier.align(Alignment.CenterStart)) {
            if (onBack != null) {
                val interaction = rememberDSInteraction()
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(DSRadius.button))
                        .dsClickable(interaction.source, onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { DSIcon(ZoltIcons.chevronLeft, 16.dp, DSColor.textPrimary) }
            } else {
                // The language picker is offered only when no back action is given. Screens with
                // onBack get the chevron instead.
                val openPickerSheet = LocalOpenPickerSheet.current
                val interaction = rememberDSInteraction()
                // The option list is built when tapped, so it reflects the current languages and selection.
                val openLanguagePicker = remember(strings, model, openPickerSheet) {
                {
                    // "All languages" always comes first and is selected when preferredLanguage is
                    // null. Each language after it is selected only if it equals the preference.
                    // Two available languages give three options.
                    val options = listOf(
                        PickerOption(strings.allLanguages, model.preferredLanguage == null) { model.preferredLanguage = null },
                    ) + model.availableLanguages.map { language ->
                        PickerOption(strings.contentLanguage(language), model.preferredLanguage == language) { model.preferredLanguage = language }
                    }
                    openPickerSheet(PickerSheetSpec(strings.languageTitle, options))
                }
                }
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(DSRadius.button))
                        .dsClickable(interaction.source, onClick = openLanguagePicker),
                    contentAlignment = Alignment.Center,
                ) {
                    DSIcon(ZoltIcons.globe, 18.dp, DSColor.textPrimary)
                    // The dot marks that the content is filtered to one language. A null
                    // preference means all languages, so no dot is drawn.
                    if (model.preferredLanguage != null) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(9.dp)
                                .size(7.dp)
                                .background(brush = DSGradient.accent, shape = CircleShape),
                        )
                    }
                }
            }
        }
    }
}
