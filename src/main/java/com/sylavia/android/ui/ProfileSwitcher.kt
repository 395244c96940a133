/*
 * Draws a card for choosing between profiles: a title row with a close button, then a grid of
 * round tiles, three per row, that always ends with an "add" tile. ProfileSwitcherCard lays out
 * the grid and passes each tile's taps back through the caller's callbacks. ProfileTile and
 * AddProfileTile draw the single cells at the same fixed 96 dp width, so the columns line up.
 * initials gives the letters shown inside each profile circle. The card holds no selection state
 * itself; a tile is highlighted when its profile id equals selectedId.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.sylavia.core.model.Profile
import com.sylavia.designsystem.DSColor
import com.sylavia.designsystem.DSFont
import com.sylavia.designsystem.DSGradient
import com.sylavia.designsystem.DSRadius
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.designsystem.components.DSIcon
import com.sylavia.designsystem.components.DSModalCloseButton
import com.sylavia.designsystem.components.DSText
import com.sylavia.designsystem.components.dsClickable
import com.sylavia.designsystem.components.rememberDSInteraction
import com.sylavia.presentation.i18n.LocalStrings

@Composable
fun ProfileSwitcherCard(
    profiles: List<Profile>,
    selectedId: String?,
    onSelect: (Profile) -> Unit,
    onAdd: () -> Unit,
    onEdit: (Profile) -> Unit,
    onCancel: () -> Unit,
) {
    // One shape is shared by clip and border, so the border follows the same rounded corners that
    // clip the background.
    val cardShape = RoundedCornerShape(DSRadius.modal)
    Column(
        modifier = Modifier
            .widthIn(max = 420.dp)
            .fillMaxWidth()
            .clip(cardShape)
            .background(DSColor.surfaceSidebar)
            .border(1.dp, DSColor.borderSubtle, cardShape)
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            DSText(LocalStrings.current.switchProfile, Modifier.weight(1f), DSFont.bodySemibold)
            DSModalCloseButton(onClick = onCancel)
        }
        // Adding null at the end puts the add tile after all profiles. With an empty list, the
        // grid is one row: the add tile plus two spacers.
        val cells: List<Profile?> = profiles + null   // null = the "Add" tile
        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Example: 4 profiles plus the add tile make 5 cells, which chunk into rows of 3 and
            // 2. The second row then gets one 96 dp spacer, so its tiles stay under the first two
            // columns.
            for (rowItems in cells.chunked(3)) {
                Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                    for (item in rowItems) {
                        if (item == null) {
                            AddProfileTile(onClick = onAdd)
                        } else {
                            // Each tile's lambdas capture its own profile, so the caller gets back
                            // the profile that was tapped.
                            ProfileTile(
                                profile = item,
                                selected = item.id == selectedId,
                                onSelect = { onSelect(item) },
                                onEdit = { onEdit(item) },
                            )
                        }
                    }
                    // Pad short rows so columns stay consistent.
                    repeat(3 - rowItems.size) { Spacer(Modifier.width(96.dp)) }
                }
            }
        }
    }
}

/**
 * Stacks the avatar circle with its edit badge, the name, and a "child" caption that shows only
 * for child profiles.
 */
@Composable
private fun ProfileTile(
    profile: Profile,
    selected: Boolean,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
) {
    Column(
        modifier = Modifier.width(96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            // The avatar and the pencil badge each have their own interaction source, so pressing
            // one doesn't show press feedback on the other.
            val interaction = rememberDSInteraction()
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(DSColor.surfaceCard)
                    .then(
                        if (selected) {
                            // Only the selected tile gets the gradient ring; the bare Modifier
                            // leaves the chain as it is.
                            Modifier.border(width = 2.dp, brush = DSGradient.accent, shape = CircleShape)
                        } else {
                            Modifier
                        },
                    )
                    .dsClickable(interactionSource = interaction.source, onClick = onSelect),
                contentAlignment = Alignment.Center,
            ) {
                DSText(initials(profile.name), fontSpec = DSFont.bodySemibold, color = DSColor.textSecondary)
            }
            val pencilInteraction = rememberDSInteraction()
            // This badge comes after the avatar in the Box, so it is drawn on top. The offset
            // moves it 4 dp right and 4 dp up, so it sticks out past the corner of the 64 dp
            // circle.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-4).dp)
                    .size(22.dp)
                    .background(DSColor.surfaceInput, CircleShape)
                    .border(1.dp, DSColor.borderMedium, CircleShape)
                    .dsClickable(interactionSource = pencilInteraction.source, onClick = onEdit),
                contentAlignment = Alignment.Center,
            ) { DSIcon(ZoltIcons.pencil, size = 9f, tint = DSColor.textSecondary) }
        }
        // The name is kept to one line so long names don't push the rows to different heights; the
        // selected profile gets a stronger font and colour.
        DSText(
            profile.name,
            fontSpec = if (selected) DSFont.bodySemibold else DSFont.footnote,
            color = if (selected) DSColor.textPrimary else DSColor.textSecondary,
            maxLines = 1,
        )
        if (profile.isChild) {
            DSText(LocalStrings.current.child, fontSpec = DSFont.caption2, color = DSColor.textQuaternary)
        }
    }
}

/**
 * Matches ProfileTile's 96 dp width and 64 dp circle so it lines up in the grid; here the whole
 * column is the tap target.
 */
@Composable
private fun AddProfileTile(onClick: () -> Unit) {
    val interaction = rememberDSInteraction()
    Column(
        modifier = Modifier
            .width(96.dp)
            .dsClickable(interactionSource = interaction.source, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .background(DSColor.surfaceCard, CircleShape)
                .border(1.dp, DSColor.borderMedium, CircleShape),
            contentAlignment = Alignment.Center,
        ) { DSIcon(ZoltIcons.plus, size = 20f, tint = DSColor.textSecondary) }
        DSText(LocalStrings.current.add, fontSpec = DSFont.footnote, color = DSColor.textSecondary)
    }
}

/**
 * Names containing '@' give just their first character, uppercased. Otherwise the first letters of
 * the first two space-separated words are used, e.g. " ana maria lopez " gives "AM". Only spaces
 * split words, and a blank name gives an empty string.
 */
fun initials(name: String): String {
    val trimmed = name.trim()
    if (trimmed.contains('@')) return trimmed.take(1).uppercase()
    val words = trimmed.split(' ').filter { it.isNotEmpty() }
    val joined = words.take(2).joinToString("") { it.take(1) }.ifEmpty { trimmed.take(1) }
    return joined.uppercase()
}
