/*
 * Five pages; libraryPages holds the three library ones as a set.
 */
package com.sylavia.android.ui

enum class MorePage {
    Favorites,
    ContinueWatching,
    WatchLater,
    Account,
    Settings;

    companion object {
        val libraryPages = setOf(Favorites, ContinueWatching, WatchLater)
    }
}
