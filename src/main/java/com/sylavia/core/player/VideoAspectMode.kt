package com.sylavia.core.player

import androidx.compose.ui.unit.Dp

/** How the video frame is sized on screen; the player menu lists the entries in this order. */
enum class VideoAspectMode {
    /** Whole frame visible at its own aspect ratio, bars on two sides. */
    Auto,

    /** Covers the screen at the frame's aspect ratio; the overflow is cropped. */
    Fill,

    /** Exactly the screen's size, distorting the frame. */
    Stretch,
}

/**
 * The video surface's width and height in dp for [mode], inside a [maxWidth] × [maxHeight]
 * container. With no known [videoSize] yet, or for [VideoAspectMode.Stretch], it is the container.
 * [VideoAspectMode.Fill] may exceed the container on one side.
 */
fun videoFrameSize(maxWidth: Dp, maxHeight: Dp, videoSize: VideoSize?, mode: VideoAspectMode): Pair<Float, Float> {
    val width = maxWidth.value
    val height = maxHeight.value
    if (videoSize == null || mode == VideoAspectMode.Stretch) return width to height
    val videoRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
    // A frame wider than the container is limited by width when fitting, by height when filling.
    val wider = videoRatio > width / height
    return if (wider == (mode == VideoAspectMode.Auto)) {
        width to width / videoRatio
    } else {
        height * videoRatio to height
    }
}
