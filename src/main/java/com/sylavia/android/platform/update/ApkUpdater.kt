package com.sylavia.android.platform.update

import kotlinx.coroutines.CoroutineScope

/**
 * In-app updates: checks for a newer build, downloads it and hands it to the system installer.
 * [download], [install] and [checkNow] return at once and work on the scope given to [start].
 */
interface ApkUpdater {
    /** Compose-observable; read in composition. */
    val state: ApkUpdateState

    /** The version the user answered "Later" to; it is not offered again on its own. */
    val dismissedVersion: String?

    fun setDismissedVersion(version: String)

    /** Downloads the offered version ([ApkUpdateState.Available]). */
    fun download()

    /** Installs the downloaded version ([ApkUpdateState.Ready] or [ApkUpdateState.NeedsPermission]). */
    fun install()

    fun checkNow()

    /** False hides the update settings. */
    val isSupported: Boolean

    /** The running build's version name. */
    val currentVersion: String

    /** Called once per process, from Application.onCreate. */
    fun start(scope: CoroutineScope)

    /** Called when the main activity is first created: the open-time check. */
    fun onAppOpened(scope: CoroutineScope)
}
