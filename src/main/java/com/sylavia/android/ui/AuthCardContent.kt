/*
 * Fills a row with a 20 dp spinner while isSubmitting is true, otherwise with a semibold
 * accent-colored label chosen by isSignUp.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.components.DSSpinner
import com.sylavia.designsystem.components.DSText
import com.sylavia.presentation.i18n.Strings

@Composable
private fun RowScope.AuthCardContent(strings: Strings, isSubmitting: MutableState<Boolean>, isSignUp: MutableState<Boolean>) {
    // Reading both MutableState values here makes the row recompose when either one flips, so the
    // spinner and the label swap without extra wiring.
    if (isSubmitting.value) {
        DSSpinner(size = 20.dp)
    } else {
        DSText(
            text = if (isSignUp.value) strings.createTheAccount else strings.signIn,
            font = DSFont.bodySemibold,
            color = DSColor.accentForeground,
        )
    }
}
