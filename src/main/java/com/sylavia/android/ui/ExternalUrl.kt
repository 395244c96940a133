package com.sylavia.android.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.sylavia.android.ZoltPhoneApp

/**
 * Opens an external https URL in another app. Other schemes are ignored, as is a missing
 * app instance or a missing handler for the intent.
 */
fun openExternalUrl(url: String) {
    // Any other scheme, such as http, is dropped silently.
    if (!url.startsWith("https://")) return
    val app = ZoltPhoneApp.instance ?: return
    try {
        // NEW_TASK allows launching from a non-Activity context.
        app.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (_: ActivityNotFoundException) { }
}
