package com.sylavia.designsystem.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.sylavia.designsystem.DSFont

/**
 * Text in a design-system style. The style may also be given as [font] or [fontSpec], which win
 * over [style]. Without a [color] the text takes the surrounding content colour.
 */
@Composable
fun DSText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = DSFont.body,
    color: Color = Color.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign? = null,
    font: TextStyle? = null,
    fontSpec: TextStyle? = null,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        minLines = minLines,
        style = font ?: fontSpec ?: style,
    )
}
