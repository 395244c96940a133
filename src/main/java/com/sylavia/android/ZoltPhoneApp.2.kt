package com.sylavia.android

import android.content.Context
import android.os.Build
import android.provider.Settings

/** The phone's name: the OS device name, else the hardware model. */
fun phoneDeviceName(context: Context): String =
    runCatching {
        // Reading the setting can throw on some devices; a blank name falls back to the model,
        // then "Android".
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: Build.MODEL?.takeIf { it.isNotBlank() } ?: "Android"
