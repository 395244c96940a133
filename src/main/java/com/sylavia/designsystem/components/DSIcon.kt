package com.sylavia.designsystem.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A square icon [size] wide, tinted [tint] (or [color]); with neither it takes the surrounding
 * content colour.
 */
@Composable
fun DSIcon(
    icon: ImageVector,
    size: Dp,
    tint: Color? = null,
    modifier: Modifier = Modifier,
    color: Color? = null,
) {
    Icon(icon, contentDescription = null, modifier = modifier.size(size), tint = tint ?: color ?: LocalContentColor.current)
}

/**
 * [DSIcon] with the size in dp as a number. The icon may be named [icon], [symbol] or [drawable],
 * the size [size], [sizeSp] or [sizePt]; one of each must be given.
 */
@Composable
fun DSIcon(
    icon: ImageVector? = null,
    size: Float? = null,
    tint: Color? = null,
    modifier: Modifier = Modifier,
    color: Color? = null,
    symbol: ImageVector? = null,
    drawable: ImageVector? = null,
    sizeSp: Float? = null,
    sizePt: Float? = null,
) {
    DSIcon(icon ?: symbol ?: drawable!!, (size ?: sizeSp ?: sizePt!!).dp, tint, modifier, color)
}

/** An icon [size] dp wide whose glyph is filled with [brush]. */
@Composable
fun DSIcon(icon: ImageVector, size: Float, brush: Brush) {
    Icon(
        icon,
        contentDescription = null,
        modifier = Modifier
            .size(size.dp)
            // Offscreen, so SrcIn keeps the brush only where the glyph was drawn.
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                drawRect(brush, blendMode = BlendMode.SrcIn)
            },
        tint = Color.White,
    )
}
