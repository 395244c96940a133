package com.sylavia.presentation

import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.sync.CloudSyncBackend
import com.sylavia.core.sync.RealtimeTable
import com.sylavia.presentation.i18n.DevicesError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

// This file shows part 6 of 8 of the SyncCoordinator class. This part covers revoking
// a device, starting and stopping the device session with its live watchers and
// heartbeat, and registering the current device. It uses these members declared elsewhere:
//   val session: AuthSession?
//   var devices: List<SyncedDevice>   (private set)
//   var devicesError: DevicesError?
//   suspend fun refreshDevices()
//   private suspend fun touchCurrentDevice(userId: String)
//   private suspend fun upsertDeviceWithFallback(current: SyncedDevice, userId: String)
//   private suspend fun bestEffort(block: suspend () -> Unit)
//   suspend fun CloudSyncBackend.runCatchingFetchDevice(id: String, userId: String): SyncedDevice?
class SyncCoordinator(
    private val cloud: CloudSyncBackend,
    private val device: DeviceInfo,
    private val scope: CoroutineScope,
    private val clock: Clock,
    private val heartbeatMillis: Long,
) : LibrarySyncHooks, ProfileSyncHooks {

    private var deviceJobs: List<Job> = emptyList()

    /**
     * Revokes [deviceId] for the signed-in user and drops it from [devices]. The current device
     * is never revoked. A failure sets [devicesError]. No-op when not signed in.
     */
    suspend fun revokeDevice(deviceId: String) {
        val userId = session?.userId ?: return
        if (deviceId == device.id) return
        devicesError = null
        try {
            cloud.revokeDevice(deviceId, userId)
            devices = devices.filterNot { it.id == deviceId }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            devicesError = DevicesError.RevokeFailed
        }
    }

    /**
     * Restarts the device session: registers this device, reloads the device list, then starts
     * the realtime watchers and the heartbeat.
     */
    internal suspend fun startDeviceSession() {
        val userId = session?.userId ?: return
        stopDeviceSession(removeRemoteRegistration = false)

        registerCurrentDevice(userId)
        refreshDevices()

        deviceJobs = listOf(
            scope.launch {
                cloud.changes(RealtimeTable.Devices, userId)
                    .collect { runDevicesRealtime { refreshDevices() } }
            },
            // Adopt profile edits made on another device.
            scope.launch {
                cloud.changes(RealtimeTable.Profiles, userId)
                    .collect { runProfilesRealtime { adoptRemoteProfile(userId) } }
            },
            // Re-read the plan when the subscription changes.
            scope.launch {
                cloud.changes(RealtimeTable.Subscriptions, userId)
                    .collect { runSubscriptionsRealtime { refreshPlan() } }
            },
            scope.launch {
                while (isActive) {
                    delay(heartbeatMillis)
                    touchCurrentDevice(userId)
                }
            },
        )
    }

    private suspend fun stopDeviceSession(removeRemoteRegistration: Boolean) {
        deviceJobs.forEach { it.cancel() }
        deviceJobs = emptyList()
        val userId = session?.userId
        if (removeRemoteRegistration && userId != null) {
            bestEffort { cloud.deleteDevice(device.id, userId) }
        }
    }

    private suspend fun registerCurrentDevice(userId: String) {
        bestEffort {
            var desired = SyncedDevice(
                id = device.id,
                name = device.name,
                platform = device.platform,
                createdAt = clock.now(),
                lastSeen = clock.now(),
            )
            val existing = cloud.runCatchingFetchDevice(device.id, userId)
            if (existing != null) {
                // A revoked row is dropped and registered afresh; otherwise keep its creation time.
                if (existing.isRevoked) {
                    cloud.deleteDevice(device.id, userId)
                } else {
                    desired = desired.copy(createdAt = existing.createdAt)
                }
            }
            upsertDeviceWithFallback(desired, userId)
            cloud.clearDeviceRevocation(device.id, userId)
        }
    }
}
