package com.sylavia.core.player

/** A video's frame size in pixels, and the width/height ratio of one pixel (1 for square pixels). */
data class VideoSize(val width: Int, val height: Int, val pixelWidthHeightRatio: Float)
