package com.sylavia.android

import android.app.Application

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
