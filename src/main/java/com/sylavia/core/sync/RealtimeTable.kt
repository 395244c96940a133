package com.sylavia.core.sync

/** Tables whose changes are pushed to the app while signed in ([CloudSyncBackend.changes]). */
enum class RealtimeTable {
    Devices,
    Profiles,
    Subscriptions,
}
