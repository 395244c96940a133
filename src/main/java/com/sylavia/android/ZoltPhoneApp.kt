package com.sylavia.android

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings

class ZoltPhoneApp : Application() {
    val env: PhoneEnvironment by lazy { PhoneEnvironment(this) }

    /**
     * Sync and the updater start once per process, before any activity.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        env.sync.start()
        env.updater.start(env.appScope)
    }

    companion object {
        /** Process-wide app instance, set in [onCreate]. */
        var instance: ZoltPhoneApp? = null
            private set
    }
}

/** The phone's name: the OS device name, else the hardware model. */
fun phoneDeviceName(context: Context): String =
    runCatching {
        // Reading the setting can throw on some devices; a blank name falls back to the model,
        // then "Android".
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: Build.MODEL?.takeIf { it.isNotBlank() } ?: "Android"
