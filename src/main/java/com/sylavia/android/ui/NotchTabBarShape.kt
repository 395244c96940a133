/*
 * Builds a Compose Shape outline for a bar with rounded corners and a circular notch cut down into
 * the middle of its top edge. createOutline traces one closed path clockwise from the bottom-left
 * corner. It uses pointOnNotch to find where the notch circle meets its fillets, and corner to
 * size the circle of each corner arc.
 */
package com.sylavia.android.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

internal class NotchTabBarShape(
    private val notchRadius: Dp,
    private val cornerRadius: Dp,
    private val innerCornerRadius: Dp = 22.dp,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val width = size.width
        val height = size.height
        val centerX = width / 2f
        // The corner radius is capped at half the height so the top and bottom arcs on each side
        // cannot overlap.
        val radius = min(with(density) { cornerRadius.toPx() }, height / 2f)
        val notch = with(density) { notchRadius.toPx() }
        val inner = with(density) { innerCornerRadius.toPx() }
        // Angles run clockwise from the right with y pointing down, so 156° and 24° lie below the
        // top edge; for a 40px notch, leftPoint is about (centerX − 36.5, 16.3).
        val leftAngle = 180f - 24f
        val rightAngle = 24f
        val leftPoint = pointOnNotch(centerX, notch, leftAngle)
        val rightPoint = pointOnNotch(centerX, notch, rightAngle)

        return Outline.Generic(Path().apply {
            moveTo(radius, height)
            arcTo(corner(radius, radius, height - radius), 90f, 90f, false)
            lineTo(0f, radius)
            arcTo(corner(radius, radius, radius), 180f, 90f, false)
            // This clamp, and the one in the right fillet, keep the fillets from starting inside
            // the top corners.
            lineTo(max(radius, leftPoint.x - inner), 0f)
            // Fillet the notch into the bar edge.
            quadraticTo(leftPoint.x - inner * 0.55f, leftPoint.y * 0.12f, leftPoint.x, leftPoint.y)
            // The circle is centred on the top edge at centerX; sweeping −132° from 156° passes
            // through 90°, its lowest point, so the arc dips into the bar.
            arcTo(
                Rect(
                    offset = Offset(centerX - notch, -notch),
                    size = Size(notch * 2f, notch * 2f),
                ),
                leftAngle,
                -(leftAngle - rightAngle),
                false,
            )
            quadraticTo(rightPoint.x + inner * 0.55f, rightPoint.y * 0.12f, min(width - radius, rightPoint.x + inner), 0f)
            lineTo(width - radius, 0f)
            arcTo(corner(radius, width - radius, radius), 270f, 90f, false)
            lineTo(width, height - radius)
            arcTo(corner(radius, width - radius, height - radius), 0f, 90f, false)
            close()
        })
    }

    private fun pointOnNotch(centerX: Float, notch: Float, angleDegrees: Float): Offset {
        val radians = Math.toRadians(angleDegrees.toDouble())
        return Offset(
            x = centerX + notch * cos(radians).toFloat(),
            y = notch * sin(radians).toFloat(),
        )
    }

    /** Bounds of a circle of radius [radius] centred on ([centerX], [centerY]). */
    private fun corner(radius: Float, centerX: Float, centerY: Float): Rect =
        Rect(offset = Offset(centerX - radius, centerY - radius), size = Size(radius * 2f, radius * 2f))
}
