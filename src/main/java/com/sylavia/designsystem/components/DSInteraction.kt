package com.sylavia.designsystem.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** The interaction state of one tappable element; it is itself usable as its [source]. */
class DSInteraction(val source: MutableInteractionSource) : MutableInteractionSource by source

/** Remembers a [DSInteraction] for one [dsClickable] element. */
@Composable
fun rememberDSInteraction(): DSInteraction = remember { DSInteraction(MutableInteractionSource()) }

/**
 * Makes the element tappable with a ripple press feedback, drawn within any clip applied before
 * it. With [enabled] false taps do nothing.
 */
fun Modifier.dsClickable(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier = clickable(interactionSource, ripple(), enabled = enabled, onClick = onClick)
