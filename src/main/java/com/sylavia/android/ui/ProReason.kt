package com.sylavia.android.ui

/** Why the Pro modal was requested. */
enum class ProReason { Favorites, WatchLater, Sources, Profiles }
