package com.sylavia.designsystem.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius

/** A checkbox with its [label]; tapping anywhere on the row toggles it. */
@Composable
fun DSCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String) {
    Row(
        Modifier.toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            colors = CheckboxDefaults.colors(
                checkedColor = DSColor.accentStart,
                uncheckedColor = DSColor.textTertiary,
                checkmarkColor = DSColor.accentForeground,
            ),
        )
        DSText(label, style = DSFont.body, color = DSColor.textPrimary)
    }
}

/**
 * A single-line text field on the input surface, showing [placeholder] while empty. [isPassword]
 * masks the text and asks for a password keyboard; [onSubmit] runs on the keyboard's Done action.
 */
@Composable
fun DSTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    onSubmit: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(DSRadius.input)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.surfaceInput)
            .border(1.dp, DSColor.borderSubtle, shape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        textStyle = DSFont.body.copy(color = DSColor.textPrimary),
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text,
            imeAction = if (onSubmit != null) ImeAction.Done else ImeAction.Default,
        ),
        keyboardActions = KeyboardActions(onDone = { onSubmit?.invoke() }),
        cursorBrush = SolidColor(DSColor.accentStart),
        decorationBox = { field ->
            Box {
                if (value.isEmpty()) DSText(placeholder, style = DSFont.body, color = DSColor.textQuaternary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                field()
            }
        },
    )
}

/**
 * A full-width seek bar [height] tall. A press calls onEditingChanged(true), dragging reports the
 * finger's fraction (0..1) through [onProgressChange], and the release calls
 * onEditingChanged(false). [buffered] is drawn as a second track, and while dragging a bubble
 * above the thumb shows [valueText] of [progress].
 */
@Composable
fun DSSlider(
    progress: Float,
    onProgressChange: (Float) -> Unit,
    buffered: Float?,
    height: Dp,
    onEditingChanged: (Boolean) -> Unit,
    valueText: (Float) -> String,
) {
    val onChange by rememberUpdatedState(onProgressChange)
    val onEditing by rememberUpdatedState(onEditingChanged)
    var dragging by remember { mutableStateOf(false) }
    val fraction = progress.coerceIn(0f, 1f)
    Box(
        Modifier
            .fillMaxWidth()
            .height(height)
            .semantics {
                progressBarRangeInfo = ProgressBarRangeInfo(fraction, 0f..1f)
                // Accessibility services seek like a short drag.
                setProgress { target ->
                    onEditing(true)
                    onChange(target.coerceIn(0f, 1f))
                    onEditing(false)
                    true
                }
            }
            .pointerInput(Unit) {
                awaitEachGesture {
                    val down = awaitFirstDown()
                    dragging = true
                    onEditing(true)
                    drag(down.id) { change ->
                        change.consume()
                        onChange((change.position.x / size.width).coerceIn(0f, 1f))
                    }
                    dragging = false
                    onEditing(false)
                }
            },
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val track = 4.dp.toPx()
            val top = (size.height - track) / 2
            val radius = CornerRadius(track / 2)
            drawRoundRect(Color.White.copy(alpha = 0.2f), Offset(0f, top), Size(size.width, track), radius)
            buffered?.let {
                drawRoundRect(Color.White.copy(alpha = 0.35f), Offset(0f, top), Size(size.width * it.coerceIn(0f, 1f), track), radius)
            }
            drawRoundRect(DSGradient.accent, Offset(0f, top), Size(size.width * fraction, track), radius)
            drawCircle(Color.White, (if (dragging) 8.dp else 6.dp).toPx(), Offset(size.width * fraction, size.height / 2))
        }
        if (dragging) {
            DSText(
                valueText(fraction),
                Modifier
                    // Centred over the thumb and placed just above the bar.
                    .layout { measurable, constraints ->
                        val bubble = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
                        layout(bubble.width, bubble.height) {
                            val x = (constraints.maxWidth * fraction - bubble.width / 2).toInt()
                                .coerceIn(0, (constraints.maxWidth - bubble.width).coerceAtLeast(0))
                            bubble.place(x, -bubble.height - 4.dp.roundToPx())
                        }
                    }
                    .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                DSFont.mono,
                Color.White,
            )
        }
    }
}

/** Equal-width segments labelled [labels], the [selectedIndex] one highlighted; a tap calls [onSelected]. */
@Composable
fun DSSegmentedTabs(labels: List<String>, selectedIndex: Int, onSelected: (Int) -> Unit) {
    val shape = RoundedCornerShape(DSRadius.input)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(DSColor.surfaceInput)
            .padding(3.dp),
    ) {
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(DSRadius.input - 2.dp))
                    .background(if (selected) DSColor.navActiveBackground else Color.Transparent)
                    .selectable(selected = selected, role = Role.Tab, onClick = { onSelected(index) })
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                DSText(
                    label,
                    style = if (selected) DSFont.bodySemibold else DSFont.bodyMedium,
                    color = if (selected) DSColor.textPrimary else DSColor.textTertiary,
                    maxLines = 1,
                )
            }
        }
    }
}
