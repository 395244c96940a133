/*
 * Checks videoFrameSize, which sizes a video frame inside a container for each VideoAspectMode.
 * The frame helper uses a 400 by 300 dp container and turns the result into a width and height
 * list.
 */
package com.sylavia.core.player

import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

class VideoFrameSizeTest {
    // 1440x1080 with 4:3 pixels displays as 16:9, in a 4:3 container.
    private val anamorphic = VideoSize(1440, 1080, 4f / 3f)

    private fun frame(mode: VideoAspectMode, size: VideoSize? = anamorphic) =
        videoFrameSize(400.dp, 300.dp, size, mode).let { (w, h) -> listOf(w, h) }

    @Test
    fun autoFitsTheWholeFrameAtItsDisplayRatio() {
        // The display ratio is 1440 × 4/3 ÷ 1080 = 16/9. At 400 wide that gives 225 tall, which
        // fits within 300.
        assertEquals(listOf(400f, 225f), frame(VideoAspectMode.Auto))
        // A frame narrower than the container is limited by height.
        assertEquals(listOf(225f, 300f), frame(VideoAspectMode.Auto, VideoSize(900, 1200, 1f)))
    }

    @Test
    fun fillCoversTheContainerAndOverflowsOneSide() {
        val (w, h) = frame(VideoAspectMode.Fill)
        // Fill matches the container height of 300, so the width is 300 × 16/9 ≈ 533.33 and
        // overflows sideways.
        assertEquals(533.33f, w, 0.01f)
        assertEquals(300f, h)
    }

    @Test
    fun stretchAndUnknownSizeTakeTheContainer() {
        assertEquals(listOf(400f, 300f), frame(VideoAspectMode.Stretch))
        // With no known video size, Fill falls back to the full container.
        assertEquals(listOf(400f, 300f), frame(VideoAspectMode.Fill, null))
    }
}
