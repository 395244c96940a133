package com.sylavia.presentation

import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.Profile
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.sync.AuthBackend
import com.sylavia.core.sync.CloudSyncBackend
import java.util.concurrent.CancellationException
import kotlinx.datetime.Clock

class SyncCoordinator(
    private val auth: AuthBackend,
    private val cloud: CloudSyncBackend,
    internal val profiles: ProfileCoordinator,
    private val device: DeviceInfo,
    private val clock: Clock,
) : LibrarySyncHooks, ProfileSyncHooks {

    /**
     * Refreshes this device's row for [userId]. A row that was revoked remotely triggers
     * [handleRemoteRevocation] instead of being re-registered.
     */
    private suspend fun touchCurrentDevice(userId: String) {
        bestEffort {
            val existing = cloud.runCatchingFetchDevice(device.id, userId)
            if (existing != null && existing.isRevoked) {
                handleRemoteRevocation(userId)
                // A revoked row is never upserted, so this device cannot re-register itself after
                // revocation.
                return@bestEffort
            }
            upsertDeviceWithFallback(
                SyncedDevice(
                    id = device.id,
                    name = device.name,
                    platform = device.platform,
                    lastSeen = clock.now(),
                    // Keep the original registration time when the row already exists.
                    createdAt = existing?.createdAt ?: clock.now(),
                ),
                userId,
            )
        }
    }

    /** Retries the upsert with a generic platform value if the first write fails. */
    private suspend fun upsertDeviceWithFallback(current: SyncedDevice, userId: String) {
        try {
            cloud.upsertDevice(current, userId)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops here instead of retrying the
            // write as a failure.
            throw e
        } catch (_: Exception) {
            // A failure of this second write is not caught here and reaches the caller.
            cloud.upsertDevice(current.copy(platform = "unknown"), userId)
        }
    }

    /**
     * Signs this device out after its registration was revoked elsewhere: stops the device session,
     * best-effort deletes the remote device row, signs out of auth (failures ignored) and clears
     * local state via [onSignedOut].
     */
    internal suspend fun handleRemoteRevocation(userId: String) {
        // The remote row is deleted in the next step, so the session stop leaves it alone.
        stopDeviceSession(removeRemoteRegistration = false)
        bestEffort { cloud.deleteDevice(device.id, userId) }
        // A failed sign-out must not skip clearing local state in onSignedOut.
        runCatching { auth.signOut() }
        onSignedOut()
    }

    /** Pushes the client-side [IPTVSource] model directly. */
    fun pushSource(source: IPTVSource) {
        launchForUser { userId ->
            cloud.upsertSources(listOf(source), userId)
        }
    }

    fun deleteSource(id: String) {
        launchForUser { userId ->
            cloud.deleteSource(id, userId)
        }
    }

    override fun pushProfile(profile: Profile) {
        // Bookkeeping happens inside the launched block so it only runs after the remote push lands.
        launchForUser { userId ->
            cloud.upsertProfiles(listOf(profile), userId)
            // This runs only if the upsert returned without throwing.
            profiles.saveLastSyncedProfileIds(profiles.loadLastSyncedProfileIds() + profile.id)
        }
    }

    override fun deleteProfile(id: String) {
        // Same in-block bookkeeping as pushProfile.
        launchForUser { userId ->
            cloud.deleteProfileCascade(id, userId)
            // This runs only if the cascade delete returned without throwing.
            profiles.saveLastSyncedProfileIds(profiles.loadLastSyncedProfileIds() - id)
        }
    }

}
