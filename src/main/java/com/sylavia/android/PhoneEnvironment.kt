package com.sylavia.android

import android.content.Context
import android.util.Log
import com.sylavia.android.platform.AndroidAppEnvironment

/** Composition root for the phone build: the shared [AndroidAppEnvironment] plus phone updates. */
class PhoneEnvironment(context: Context) : AndroidAppEnvironment(
    context,
    deviceName = phoneDeviceName(context),
    createUpdater = { http -> PhoneUpdates.create(context, http) { Log.i("PlayerUpdate", it) } },
)
