package com.sylavia.presentation

/** A per-profile library list with a size cap (the one that hit it picks the "full" message). */
enum class LibraryList { Favorites, WatchLater }
