package com.sylavia.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons

/** Alpha of a disabled control. */
private const val DISABLED_ALPHA = 0.4f

/**
 * A square tappable box [size] (or [sizeDp]) wide with its content centred in the secondary text
 * colour. The content is the trailing lambda or [icon]. [isActive] / [selected] highlight the
 * background; when disabled it is dimmed and ignores taps.
 */
@Composable
fun DSIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
    sizeDp: Dp? = null,
    cornerRadius: Dp = DSRadius.input,
    background: Color? = null,
    backgroundColor: Color? = null,
    isActive: Boolean = false,
    selected: Boolean = false,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    val fill = if (isActive || selected) DSColor.navActiveBackground else background ?: backgroundColor ?: DSColor.surfaceInput
    Box(
        modifier
            .size(sizeDp ?: size)
            .alpha(if (enabled) 1f else DISABLED_ALPHA)
            .clip(RoundedCornerShape(cornerRadius))
            .background(fill)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides DSColor.textSecondary) {
            (icon ?: content)()
        }
    }
}

/**
 * The primary button with a text label, named [title], [label] or [text]. [fullWidth] (or
 * [isFullWidth]) makes it fill the available width.
 */
@Composable
fun DSGradientButton(
    title: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fullWidth: Boolean = true,
    enabled: Boolean = true,
    label: String? = null,
    text: String? = null,
    isFullWidth: Boolean? = null,
) {
    DSGradientButton(onClick, modifier, isFullWidth ?: fullWidth, enabled) {
        DSText(title ?: label ?: text ?: "", style = DSFont.bodySemibold, maxLines = 1)
    }
}

/**
 * The primary button: a rounded box on the accent gradient with [text] laid out in a row in the
 * accent foreground colour. While [loading] (or [isLoading]) a spinner replaces the content.
 * When disabled it is dimmed and ignores taps.
 */
@Composable
fun DSGradientButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fullWidth: Boolean = true,
    enabled: Boolean = true,
    loading: Boolean = false,
    isLoading: Boolean = false,
    text: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier
            .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            .alpha(if (enabled) 1f else DISABLED_ALPHA)
            .clip(RoundedCornerShape(DSRadius.button))
            .background(DSGradient.accent)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .heightIn(min = 44.dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CompositionLocalProvider(LocalContentColor provides DSColor.accentForeground) {
            if (loading || isLoading) DSSpinner(size = 20.dp) else text()
        }
    }
}

/** The plain counterpart of [DSGradientButton]: an outlined full-width button, labelled [title] or [text]. */
@Composable
fun DSSecondaryButton(
    title: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String? = null,
) {
    val shape = RoundedCornerShape(DSRadius.button)
    Box(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.surfaceInput)
            .border(1.dp, DSColor.borderMedium, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = 44.dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        DSText(title ?: text ?: "", style = DSFont.bodySemibold, color = DSColor.textPrimary, maxLines = 1)
    }
}

/** The "favourite" toggle pill: a star, filled and accent-tinted while [isOn] (or [isActive]). */
@Composable
fun DSFavoriteButton(label: String, onClick: () -> Unit, isOn: Boolean = false, isActive: Boolean = false) {
    TogglePill(label, isOn || isActive, ZoltIcons.starFill, ZoltIcons.star, onClick)
}

/** The "watch later" toggle pill: a clock, filled and accent-tinted while [isOn] (or [isActive]). */
@Composable
fun DSWatchLaterButton(label: String, onClick: () -> Unit, isOn: Boolean = false, isActive: Boolean = false) {
    TogglePill(label, isOn || isActive, ZoltIcons.clockFill, ZoltIcons.clock, onClick)
}

/** A rounded pill with an icon and [label]; its toggle state is [on], and a tap calls [onClick]. */
@Composable
private fun TogglePill(label: String, on: Boolean, onIcon: ImageVector, offIcon: ImageVector, onClick: () -> Unit) {
    val shape = RoundedCornerShape(DSRadius.button)
    Row(
        Modifier
            .clip(shape)
            .background(DSColor.surfaceCard)
            .border(1.dp, if (on) DSColor.accentStart else DSColor.borderMedium, shape)
            .toggleable(value = on, onValueChange = { onClick() })
            .heightIn(min = 44.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DSIcon(if (on) onIcon else offIcon, 16.dp, if (on) DSColor.accentStart else DSColor.textSecondary)
        DSText(label, style = DSFont.bodyMedium, color = DSColor.textPrimary, maxLines = 1)
    }
}

/** The small round X at the end of a modal's title row. */
@Composable
fun DSModalCloseButton(onClick: () -> Unit) {
    Box(
        Modifier
            .size(28.dp)
            .clip(CircleShape)
            .background(DSColor.surfaceInput)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        DSIcon(ZoltIcons.xmark, 14.dp, DSColor.textSecondary)
    }
}
