/*
 * Builds the phone updater with the feed URL, current version and build number passed in here.
 */
package com.sylavia.android

import android.content.Context
import com.sylavia.android.platform.update.ApkUpdater
import com.sylavia.android.platform.update.DirectApkUpdater
import io.ktor.client.HttpClient

/** Direct APK updates for the phone build. */
object PhoneUpdates {
    /**
     * The system property zolt.update.feed, when set, replaces the built-in feed URL.
     */
    fun create(context: Context, http: HttpClient, log: (String) -> Unit): ApkUpdater =
        DirectApkUpdater(
            context = context,
            http = http,
            feedUrl = System.getProperty("zolt.update.feed", "https://downloads.player-vendor.example/updates/android/latest.json"),
            currentVersion = "0.1.2",
            currentBuild = 102,
            log = log,
        )
}
