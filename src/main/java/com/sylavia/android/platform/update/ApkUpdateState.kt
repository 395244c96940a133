package com.sylavia.android.platform.update

/** Where the updater is; [version] is always the offered version name. */
sealed interface ApkUpdateState {
    /** Nothing checked yet. */
    data object Idle : ApkUpdateState

    data object Checking : ApkUpdateState

    data object UpToDate : ApkUpdateState

    /** The check, download or install failed. */
    data object Failed : ApkUpdateState

    /** A newer build is offered. */
    data class Available(val version: String) : ApkUpdateState

    /** [progress] runs from 0 to 1. */
    data class Downloading(val version: String, val progress: Float) : ApkUpdateState

    /** Downloaded and ready to install. */
    data class Ready(val version: String) : ApkUpdateState

    /** Downloaded, but this app may not install apps until the user allows it. */
    data class NeedsPermission(val version: String) : ApkUpdateState
}
