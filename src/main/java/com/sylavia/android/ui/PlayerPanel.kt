package com.sylavia.android.ui

/** Panel that can be open in the player. */
internal enum class PlayerPanel { Tracks, Speed }
