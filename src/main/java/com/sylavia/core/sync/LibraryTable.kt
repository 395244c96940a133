package com.sylavia.core.sync

/** The per-profile id lists kept in the cloud. */
enum class LibraryTable {
    Favorites,
    WatchLater,
}
