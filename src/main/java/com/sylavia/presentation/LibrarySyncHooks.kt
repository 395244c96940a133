package com.sylavia.presentation

import com.sylavia.core.model.WatchProgress

/**
 * Where the view models push local library changes for cloud sync. The calls return at once; the
 * implementation decides whether and when anything is sent.
 */
interface LibrarySyncHooks {
    fun pushFavorite(contentId: String, isFavorite: Boolean, profileId: String)
    fun pushWatchLater(contentId: String, isWatchLater: Boolean, profileId: String)
    fun pushWatchProgress(progress: WatchProgress, profileId: String)
    fun deleteWatchProgress(id: String, profileId: String)

    /** Keeps every change local. */
    object None : LibrarySyncHooks {
        override fun pushFavorite(contentId: String, isFavorite: Boolean, profileId: String) {}
        override fun pushWatchLater(contentId: String, isWatchLater: Boolean, profileId: String) {}
        override fun pushWatchProgress(progress: WatchProgress, profileId: String) {}
        override fun deleteWatchProgress(id: String, profileId: String) {}
    }
}
