/*
 * Gives each app icon name one Material ImageVector, and every reference to a name shares that
 * vector, so changing a mapping here changes every screen using that name. Most names come in
 * plain and Fill pairs, where the plain one is the outlined or empty form and the Fill one the
 * solid form. The toggle pills in DSButtons swap between such a pair according to their on state.
 */
package com.sylavia.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StarHalf
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DesktopWindows
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LaptopMac
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.WatchLater
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Pending
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's icons, named after the symbols they stand for, mapped onto Material icons. */
object ZoltIcons {
    val checkmark: ImageVector = Icons.Filled.Check
    /**
     * Here the plain name takes the Outlined set and the Fill name the Filled set of the same
     * CheckCircle glyph; playCircle and playCircleFill follow the same pattern.
     */
    val checkmarkCircle: ImageVector = Icons.Outlined.CheckCircle
    val checkmarkCircleFill: ImageVector = Icons.Filled.CheckCircle
    val chevronLeft: ImageVector = Icons.Filled.ChevronLeft
    val chevronRight: ImageVector = Icons.Filled.ChevronRight
    /**
     * clock and clockFill are different Material glyphs, Schedule and WatchLater, so the
     * watch-later pill changes shape as well as fill when toggled.
     */
    val clock: ImageVector = Icons.Outlined.Schedule
    val clockFill: ImageVector = Icons.Filled.WatchLater
    /**
     * close and xmark return the same Close vector; DSModalCloseButton uses xmark.
     */
    val close: ImageVector = Icons.Filled.Close
    val xmark: ImageVector = Icons.Filled.Close
    val desktopComputer: ImageVector = Icons.Filled.DesktopWindows
    val iphone: ImageVector = Icons.Filled.PhoneIphone
    val laptopComputer: ImageVector = Icons.Filled.LaptopMac
    val ellipsisCircle: ImageVector = Icons.Outlined.Pending
    val exclamationmarkCircleFill: ImageVector = Icons.Filled.Error
    val exclamationmarkTriangle: ImageVector = Icons.Outlined.Warning
    val film: ImageVector = Icons.Filled.Movie
    val gearshapeFill: ImageVector = Icons.Filled.Settings
    val globe: ImageVector = Icons.Filled.Language
    val gobackward10: ImageVector = Icons.Filled.Replay10
    val goforward10: ImageVector = Icons.Filled.Forward10
    val lockFill: ImageVector = Icons.Filled.Lock
    val magnifyingGlass: ImageVector = Icons.Filled.Search
    val pauseFill: ImageVector = Icons.Filled.Pause
    val playFill: ImageVector = Icons.Filled.PlayArrow
    val playCircle: ImageVector = Icons.Outlined.PlayCircle
    val playCircleFill: ImageVector = Icons.Filled.PlayCircle
    val playRectangleOnRectangle: ImageVector = Icons.Filled.VideoLibrary
    val pencil: ImageVector = Icons.Filled.Edit
    val person: ImageVector = Icons.Filled.Person
    val plus: ImageVector = Icons.Filled.Add
    val slider: ImageVector = Icons.Filled.Tune
    val sparkle: ImageVector = Icons.Filled.AutoAwesome
    /**
     * star is StarBorder, the empty outline, although it comes from the Filled set;
     * DSFavoriteButton shows it while off and starFill while on.
     */
    val star: ImageVector = Icons.Filled.StarBorder
    val starFill: ImageVector = Icons.Filled.Star
    /**
     * Only this icon comes from the AutoMirrored set, so it is drawn flipped in right-to-left
     * layouts while the chevrons here keep their direction.
     */
    val starLeadingHalfFilled: ImageVector = Icons.AutoMirrored.Filled.StarHalf
    val tv: ImageVector = Icons.Filled.Tv
}
