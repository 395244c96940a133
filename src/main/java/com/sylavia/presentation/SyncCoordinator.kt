package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.AccountStore
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.model.ProSubscription
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.sync.AuthBackend
import com.sylavia.core.sync.AuthSession
import com.sylavia.core.sync.CloudSyncBackend
import com.sylavia.presentation.i18n.AppLanguage
import com.sylavia.presentation.i18n.AuthMessage
import com.sylavia.presentation.i18n.DevicesError
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * Holds sync, account and subscription state in Compose state, so readers recompose when any of it
 * changes.
 */
class SyncCoordinator(
    private val auth: AuthBackend,
    internal val cloud: CloudSyncBackend,
    private val accountStore: AccountStore,
    internal val profiles: ProfileCoordinator,
    internal val cacheManager: CacheManager,
    /** Identity of this device. */
    internal val device: DeviceInfo,
    private val scope: CoroutineScope,
    private val clock: Clock = Clock.System,
    private val heartbeatMillis: Long = 30_000L,
    private val log: (String) -> Unit = {},
    /** Language code sent along with a sign-up. */
    private val languageCode: () -> String = { Locale.getDefault().language },
    /** In developer mode every account is treated as a Pro subscriber. */
    private val demoPro: Boolean = false,
) : LibrarySyncHooks, ProfileSyncHooks {

    /** Current session, or null while signed out. */
    var session: AuthSession? by mutableStateOf(null)
        internal set

    /** True while a round trip to the cloud backend is in flight. */
    var isSyncing: Boolean by mutableStateOf(false)
        private set

    /** Message about the last auth action, or null. */
    var authMessage: AuthMessage? by mutableStateOf(null)

    /** Devices associated with the current account. */
    var devices: List<SyncedDevice> by mutableStateOf(emptyList())
        private set

    var isLoadingDevices: Boolean by mutableStateOf(false)
        private set

    /** Why the device list could not be loaded. */
    var devicesError: DevicesError? by mutableStateOf(null)

    /** Pro status of the signed-in account. */
    var subscription: ProSubscription? by mutableStateOf(null)
        private set

    /** True while a live subscription lookup is in flight. */
    var isRefreshingSubscription: Boolean by mutableStateOf(false)
        private set

    /** Bumped so that [isPro] re-checks the subscription's expiry. */
    internal var expiryTick: Int by mutableIntStateOf(0)

    var syncVersion: Int by mutableIntStateOf(0)
        private set

    var accountVersion: Int by mutableIntStateOf(0)
        private set

    /** Applies the account's language to the app. */
    private var applyAccountLanguage: (AppLanguage) -> Unit = {}

    val currentDeviceId: String get() = device.id

    /**
     * Restores any stored session, then follows later sign-ins and
     * sign-outs.
     */
    fun start() {
        // Restoring and following run in one coroutine, so later session changes are collected
        // only after the restored session's language sync, full sync and device session start have
        // returned.
        scope.launch {
            // A failed lookup of the stored session is treated the same as being signed out.
            session = runCatching { auth.currentSession() }.getOrNull()
            // Show the cached plan right away.
            session?.let { restoreCachedSubscription(it.userId) }
            // Started whether or not a session was restored.
            startSubscriptionChecks()
            if (session != null) {
                syncLanguage()
                performFullSync()
                startDeviceSession()
            }
            // Skips the first emission, which would repeat the restored session handled above.
            // Because collect suspends, nothing after it in this coroutine runs until the flow
            // completes.
            auth.sessionChanges().drop(1).collect { next ->
                // A later session change (not the restored one on first emission).
                session = next
                // A sign-out only clears session here; devices and subscription keep their last
                // values.
                if (next != null) {
                    useAccountProfiles()
                    syncLanguage()
                    performFullSync()
                    startDeviceSession()
                }
            }
        }
    }

    /**
     * Runs suspending cloud/auth work on the coordinator's [scope] rather than
     * the caller's; a failure is rethrown to the caller.
     */
    private suspend fun <T> detached(block: suspend () -> T): T =
        scope.async { runCatching { block() } }.await().getOrThrow()

    /**
     * Creates an account, then loads the subscription and syncs like a
     * sign-in.
     */
    suspend fun signUp(email: String, password: String): Boolean = authAction {
        // Runs before the account is created, so the snapshot exists even when sign-up fails or
        // waits for e-mail confirmation.
        captureOfflineSnapshotBeforeCloudAuth()
        val newSession = auth.signUp(email, password, languageCode())
        if (newSession == null) {
            // No session yet: the e-mail must be confirmed first.
            authMessage = AuthMessage.AccountCreatedConfirmEmail
            return@authAction
        }
        // Set before the steps below so they run against the new account.
        session = newSession
        useAccountProfiles()
        // Unlike the restore path in start, the subscription is loaded live here before the first
        // sync.
        loadSubscription()
        performFullSync()
        startDeviceSession()
    }

    /** True while the session's Pro period is active — in demo mode always. */
    fun isPro(): Boolean = demoPro || (
        expiryTick >= 0 &&
            session != null &&
            subscription?.isActive(clock.now()) == true
    )

    private var expiryCheck: Job? = null
    private var subscriptionChecks: Job? = null
    private var deviceJobs: List<Job> = emptyList()
}
