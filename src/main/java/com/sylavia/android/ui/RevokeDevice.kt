/*
 * Revokes one device through the coordinator, holding its id in revokingId during the call and
 * resetting it to null afterward.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.MutableState
import com.sylavia.core.model.SyncedDevice
import com.sylavia.presentation.SyncCoordinator

private suspend fun revokeDevice(
    device: SyncedDevice,
    sync: SyncCoordinator,
    revokingId: MutableState<String?>,
) {
    revokingId.value = device.id
    sync.revokeDevice(device.id)
    revokingId.value = null
}
