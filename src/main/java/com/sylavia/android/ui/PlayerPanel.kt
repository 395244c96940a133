package com.sylavia.android.ui

/** Panel that can be open in the player. */
private enum class PlayerPanel { Tracks, Speed }
