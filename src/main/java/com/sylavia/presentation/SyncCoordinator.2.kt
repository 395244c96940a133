package com.sylavia.presentation

import com.sylavia.core.sync.AuthBackend
import com.sylavia.core.sync.AuthSession
import com.sylavia.presentation.i18n.AppLanguage

class SyncCoordinator(
    private val auth: AuthBackend,
    internal val device: DeviceInfo,
    private val languageCode: () -> String?,
) : LibrarySyncHooks, ProfileSyncHooks {
    var applyAccountLanguage: (AppLanguage) -> Unit = {}

    suspend fun signIn(email: String, password: String): Boolean =
        authAction {
            // Called before session is reassigned, so the snapshot reflects the state before this
            // sign-in.
            captureOfflineSnapshotBeforeCloudAuth()
            session = auth.signIn(email, password)
            useAccountProfiles()
            adoptAccountLanguage()
            loadSubscription()
            performFullSync()
            startDeviceSession()
        }

    suspend fun signInWithQR(tokenHash: String): Boolean =
        authAction {
            captureOfflineSnapshotBeforeCloudAuth()
            session = auth.signIn(tokenHash)
            useAccountProfiles()
            adoptAccountLanguage()
            loadSubscription()
            performFullSync()
            startDeviceSession()
        }

    suspend fun currentAccessToken(forceRefresh: Boolean = false): String? =
        if (session == null) null else runCatching { auth.accessToken(forceRefresh) }.getOrNull()

    val deviceName: String get() = device.name
    val devicePlatform: String get() = device.platform
    fun interfaceLanguage(): String =
        languageCode()?.substringBefore('-')?.substringBefore('_')?.takeUnless { it.isBlank() } ?: "en"

    suspend fun signOut() {
        detached {
            stopDeviceSession(removeRemoteRegistration = true)
            // Local sign-out completes even if the backend call fails.
            runCatching { auth.signOut() }
            onSignedOut()
        }
    }

    suspend fun updateEmail(newEmail: String): Boolean = authAction { auth.updateEmail(newEmail) }
    suspend fun updatePassword(newPassword: String): Boolean = authAction { auth.updatePassword(newPassword) }

    suspend fun deleteAccount() {
        detached {
            stopDeviceSession(removeRemoteRegistration = true)
            // As with sign-out, local state is cleared even if this call fails.
            runCatching { auth.disableAccount() }
            onSignedOut()
        }
    }

    internal fun adoptAccountLanguage() {
        val accountLanguage = AppLanguage.fromCode(session?.language)
        // An account with no recognised language triggers syncLanguage instead of changing the
        // interface language.
        if (accountLanguage == null) syncLanguage() else applyAccountLanguage(accountLanguage)
    }
}
