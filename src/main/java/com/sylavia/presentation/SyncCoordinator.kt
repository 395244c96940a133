package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.cache.AccountStore
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.model.CachedProSubscription
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.ProSubscription
import com.sylavia.core.model.Profile
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.model.WatchProgress
import com.sylavia.core.sync.AuthBackend
import com.sylavia.core.sync.AuthErrorKind
import com.sylavia.core.sync.AuthException
import com.sylavia.core.sync.AuthSession
import com.sylavia.core.sync.CloudSyncBackend
import com.sylavia.core.sync.LibraryTable
import com.sylavia.core.sync.RealtimeTable
import com.sylavia.core.sync.SyncMerge
import com.sylavia.presentation.i18n.AppLanguage
import com.sylavia.presentation.i18n.AuthMessage
import com.sylavia.presentation.i18n.DevicesError
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

/**
 * Holds sync, account and subscription state in Compose state, so readers recompose when any of it
 * changes.
 *
 * Coordinates cloud synchronisation of library and profile data.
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
    /** Horloge utilisée pour dater les vérifications d'abonnement et calculer leur échéance. */
    private val clock: Clock = Clock.System,
    private val heartbeatMillis: Long = 30_000L,
    private val log: (String) -> Unit = {},
    /** Langue courante de l'app, synchronisée sur le compte. */
    private val languageCode: () -> String? = { Locale.getDefault().language },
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
    val isPro: Boolean get() = demoPro || (
        expiryTick >= 0 &&
            session != null &&
            subscription?.isActive(clock.now()) == true
    )

    private var expiryCheck: Job? = null
    private var subscriptionChecks: Job? = null
    private var deviceJobs: List<Job> = emptyList()

    /** Applies the account's language to the app. */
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


    /**
     * Réécrit la langue du compte quand elle diffère de la langue courante de
     * l'app. La session locale n'est mise à jour que si le même utilisateur est
     * toujours connecté une fois la requête terminée.
     */
    fun syncLanguage() {
        val loggedIn = session ?: return
        val code = languageCode() ?: return
        if (loggedIn.language == code) return

        scope.launch {
            runCatching { auth.updateLanguage(code) }
                .onSuccess {
                    // The user may have signed out or switched accounts while the request ran, so
                    // the local session is only updated if it still belongs to the same user.
                    if (session?.userId == loggedIn.userId) {
                        session = session?.copy(language = code)
                    }
                }.onFailure { err ->
                    if (err is CancellationException) throw err
                    log("langue du compte : ${err.message}")
                }
        }
    }

    /**
     * Tente un rafraîchissement discret de l'abonnement.
     * Saute si on n'est pas connecté ou qu'un rafraîchissement est déjà en cours.
     */
    fun refreshSubscription() {
        if (session == null || isRefreshingSubscription) return
        scope.launch { loadSubscription(syncListsIfUpgraded = true) }
    }

    suspend fun reloadSubscription() {
        session ?: return
        loadSubscription(syncListsIfUpgraded = true)
    }

    private suspend fun loadSubscription(syncListsIfUpgraded: Boolean = false) {
        val userId = session?.userId ?: return
        isRefreshingSubscription = true
        try {
            val subscription = cloud.fetchSubscription(userId)
            // A late response for an account that is no longer signed in is dropped rather than
            // overwriting the current subscription and cache.
            if (session?.userId == userId) {
                // Captured before the assignment below so that a move from non-Pro to Pro can be
                // detected.
                val wasPro = isPro
                this.subscription = subscription
                cacheManager.saveProSubscription(CachedProSubscription(userId, subscription, clock.now()))
                scheduleExpiryCheck()
                // Passage à Pro : les bibliothèques sont synchronisées d'un coup.
                if (syncListsIfUpgraded && !wasPro && isPro) syncAllLibraries(userId)
            }
        } catch (err: CancellationException) {
            // Cancellation is rethrown so that the generic Exception handler below does not
            // swallow it.
            throw err
        } catch (err: Exception) {
            log("abonnement : ${err::class.simpleName}: ${err.message}")
        } finally {
            // Reset even on failure or cancellation; otherwise refreshSubscription would keep
            // skipping.
            isRefreshingSubscription = false
        }
    }

    private fun restoreCachedSubscription(userId: String) {
        val cached = cacheManager.loadProSubscription() ?: return
        // A cached entry is ignored if it belongs to another user or is at least
        // SUBSCRIPTION_CACHE_VALIDITY old.
        if (cached.userId != userId ||
            clock.now() - cached.checkedAt >= SUBSCRIPTION_CACHE_VALIDITY) return
        subscription = cached.subscription
        scheduleExpiryCheck()
    }

    private fun scheduleExpiryCheck() {
        // Cancelling first keeps at most one expiry timer pending.
        expiryCheck?.cancel()
        // With no subscription or no expiry date, nothing is scheduled, and the previous timer
        // stays cancelled.
        val remaining = subscription?.expiresAt?.let { it - clock.now() } ?: return
        // An already expired subscription schedules nothing here.
        if (remaining.isNegative()) return
        expiryCheck = scope.launch {
            // À l'échéance, l'abonnement est revérifié auprès du serveur.
            delay(remaining)
            // This is skipped if a refresh is already running at the moment the timer fires.
            refreshSubscription()
        }
    }

    private fun startSubscriptionChecks() {
        // Restarting the checks replaces the previous loop instead of running two loops side by
        // side.
        subscriptionChecks?.cancel()
        subscriptionChecks = scope.launch {
            while (isActive) {
                // The first refresh runs immediately, then again every 21,600,000 ms, which is 6
                // h.
                refreshSubscription()
                // toutes les six heures
                delay(21_600_000L)
            }
        }
    }

    /** Efface le message d'erreur d'authentification sans relancer la moindre requête réseau. */
    fun clearAuthError() {
        authMessage = null
    }

    private suspend fun authAction(block: suspend () -> Unit): Boolean {
        // Cleared up front so that a successful action leaves no stale message.
        authMessage = null
        return try {
            detached { block() }
            true
        } catch (err: CancellationException) {
            throw err
        } catch (err: AuthException) {
            log("auth : ${err.kind} ${err.message}")
            authMessage = err.message(); false
        } catch (err: Exception) {
            authMessage = AuthMessage.Unknown; false
        }
    }

    private fun AuthException.message(): AuthMessage = when (kind) {
        // For the Unknown kind, the raw exception text is shown when there is one, and the generic
        // message otherwise.
        AuthErrorKind.Unknown -> message?.let(AuthMessage::Raw) ?: AuthMessage.Unknown
        else -> AuthMessage.Error(kind)
    }

    /**
     * Réagit à une déconnexion : annule les travaux liés au compte, oublie la
     * session, les appareils et l'abonnement, puis restaure l'état hors ligne.
     */
    internal fun onSignedOut() {
        deviceJobs.forEach(Job::cancel)
        deviceJobs = emptyList()
        session = null
        devices = emptyList()
        expiryCheck?.cancel()
        subscription = null
        // Also clears the persisted copy, not just the in-memory value.
        cacheManager.saveProSubscription(null)
        profiles.restoreOfflineProfilesAfterSignOut()
        accountStore.restoreOfflineSnapshot()
        accountVersion += 1
        syncVersion += 1
    }

    /**
     * N'applique que les profils du compte, sans liste à y fusionner : sans base de synchronisation
     * non plus, la prochaine fusion adopte la liste du cloud.
     */
    internal fun useAccountProfiles() {
        profiles.applyMerged(emptyList())
        profiles.resetCloudSyncBaselines()
    }

    /**
     * Avant l'authentification cloud, fige l'état hors ligne (profils et
     * compte) puis remet à zéro les bases de synchronisation des profils.
     */
    internal fun captureOfflineSnapshotBeforeCloudAuth() {
        profiles.captureOfflineSnapshot()
        accountStore.saveOfflineSnapshot()
        // Baselines are reset for the profiles present after the snapshot has been captured.
        cacheManager.resetSyncBaselines(profiles.profiles.map(Profile::id))
        profiles.resetCloudSyncBaselines()
    }

    /**
     * Synchronise les sources et les profils, puis (Pro) la bibliothèque de chaque profil.
     * Les compteurs de version sont incrémentés sur chaque branche, même en cas d’échec.
     * Une seule à la fois : une autre attend la fin de celle en cours.
     */
    internal suspend fun performFullSync() = fullSync.withLock { syncEverything() }

    private val fullSync = Mutex()

    private suspend fun syncEverything() {
        val userId = session?.userId ?: return
        log("sync complète : début (user $userId)")
        isSyncing = true
        try {
            // Sources et profils en parallèle ; la bibliothèque passe après, profil par profil.
            coroutineScope {
                val sources = async { syncSources(userId) }
                val profilesOK = async { resolveProfiles(userId) }
                sources.await()
                // Leaves only the coroutineScope block; the finally below still resets syncing and
                // bumps both versions.
                if (!profilesOK.await()) return@coroutineScope
                // Palier Pro : sans Pro, pas de synchronisation de la bibliothèque.
                if (!isPro) return@coroutineScope
                for (profile in profiles.profiles) {
                    syncLibrary(userId, profile.id)
                }
            }
        } finally {
            isSyncing = false
            // Toujours un rafraîchissement, même en cas d’échec.
            accountVersion++
            syncVersion++
        }
    }

    /**
     * Synchronise la bibliothèque du seul profil actif (Pro uniquement).
     */
    suspend fun syncLibraryLists() {
        val userId = session?.userId ?: return
        // Palier Pro : sans Pro, rien.
        if (!isPro) return
        // On reste sur le profil actif.
        val profileId = profiles.activeProfile?.id ?: return
        isSyncing = true
        try {
            syncLibrary(userId, profileId)
        } finally {
            isSyncing = false
            // Only syncVersion changes here; a single-profile library sync leaves accountVersion
            // alone.
            syncVersion++
        }
    }

    /**
     * Synchronise les SOURCES du compte (playlists importées). Le CLOUD fait autorité : on adopte
     * sa liste ; s’il est vide, on y pousse les sources locales. La version du compte change si la
     * source active a bougé.
     */
    internal suspend fun syncSources(userId: String) {
        bestEffort {
            // Read before replaceSources so a change of active source caused by the replacement
            // bumps accountVersion.
            val beforeActive = accountStore.loadActiveSourceId()
            val local = accountStore.loadSources()
            val cloudSources = cloud.fetchSources(userId)
            log("sources : ${cloudSources.size} sur le cloud, ${local.size} en local (user $userId)")

            // Premier sync (cloud vide) : on pousse toutes les sources locales.
            val merged = if (cloudSources.isEmpty()) {
                // If this push throws, replaceSources is never reached and the local list stays as
                // it was.
                cloud.upsertSources(local, userId)
                local
            } else {
                cloudSources
            }
            // Le CLOUD fait autorité : on adopte sa liste telle quelle.
            accountStore.replaceSources(merged)

            if (accountStore.loadActiveSourceId() != beforeActive) {
                accountVersion++
            }
        }
    }

    /**
     * Always returns true, even when fetching cloud profiles fails, so performFullSync still goes
     * on to the library step.
     */
    internal suspend fun resolveProfiles(userId: String): Boolean {
        val localProfiles = profiles.profiles
        val cloudProfiles = try {
            cloud.fetchProfiles(userId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return true
        }
        bestEffort {
            resolveProfilesMerge(localProfiles, cloudProfiles, userId)
        }
        return true
    }

    internal suspend fun pullProfilesFromCloud(userId: String) {
        bestEffort {
            val cloudProfiles = cloud.fetchProfiles(userId)
            val local = profiles.profiles
            val lastSyncedIds = profiles.loadLastSyncedProfileIds()
            val reconciled = SyncMerge.reconcileProfiles(
                localProfiles = local,
                cloudProfiles = cloudProfiles,
                lastSyncedProfileIds = lastSyncedIds
            )
            // Profiles that local had but reconciliation dropped; their cached library data is
            // cleared below.
            val removedIds = local.map { it.id }.toSet() - reconciled.map { it.id }.toSet()
            // Nothing is applied and no version changes when the profile ids are the same and
            // every updatedAt matches.
            if (removedIds.isEmpty() &&
                reconciled.map { it.id }.toSet() == local.map { it.id }.toSet() &&
                reconciled.all { p -> local.find { it.id == p.id }?.updatedAt == p.updatedAt }
            ) {
                return@bestEffort
            }
            profiles.applyMerged(reconciled)
            // Records the cloud ids, not the reconciled ones, as the last synced set for the next
            // reconciliation.
            profiles.saveLastSyncedProfileIds(cloudProfiles.map { it.id }.toSet())
            for (id in removedIds) {
                cacheManager.clearProfileLibraryData(id)
            }
            accountVersion++
            syncVersion++
        }
    }

    /**
     * Full-sync merge of the profiles against the ids of the last sync: the merged list is
     * applied locally, local additions and edits are pushed, profiles deleted locally are deleted
     * from the cloud, and the merged ids become the new baseline. A failed cloud call throws before
     * anything is applied.
     */
    private suspend fun resolveProfilesMerge(local: List<Profile>, cloudProfiles: List<Profile>, userId: String) {
        val merged = SyncMerge.reconcileProfiles(
            localProfiles = local,
            cloudProfiles = cloudProfiles,
            lastSyncedProfileIds = profiles.loadLastSyncedProfileIds(),
        )
        val cloudById = cloudProfiles.associateBy { it.id }
        val mergedIds = merged.map { it.id }.toSet()
        // A merged profile that differs from its cloud copy (or has none) is a local addition or edit.
        val toPush = merged.filter { cloudById[it.id]?.updatedAt != it.updatedAt }
        if (toPush.isNotEmpty()) cloud.upsertProfiles(toPush, userId)
        // A cloud profile left out of the merge was deleted locally.
        for (profile in cloudProfiles) {
            if (profile.id !in mergedIds) cloud.deleteProfileCascade(profile.id, userId)
        }
        profiles.applyMerged(merged)
        profiles.saveLastSyncedProfileIds(mergedIds)
        for (id in local.map { it.id }.toSet() - mergedIds) {
            cacheManager.clearProfileLibraryData(id)
        }
    }

    /**
     * Handles a change of the account's devices: [block] reloads [devices], best effort. When this
     * device's own row shows it revoked, it is signed out. That runs in its own coroutine,
     * because signing out cancels the device watchers, this caller among them.
     */
    private suspend fun runDevicesRealtime(block: suspend () -> Unit) {
        bestEffort(block)
        val userId = session?.userId ?: return
        if (cloud.runCatchingFetchDevice(device.id, userId)?.isRevoked == true) {
            scope.launch { handleRemoteRevocation(userId) }
        }
    }

    /** Handles a change of the account's profiles: [block] adopts it, best effort. */
    private suspend fun runProfilesRealtime(block: suspend () -> Unit) = bestEffort(block)

    /** Handles a change of the account's subscription: [block] re-reads it, best effort. */
    private suspend fun runSubscriptionsRealtime(block: suspend () -> Unit) = bestEffort(block)

    private suspend fun syncLibrary(userId: String, profileId: String) {
        // Favorites, watch-later and watch progress are each synced in their own bestEffort block.
        bestEffort {
            val merged =
                syncIdSet(
                    LibraryTable.Favorites,
                    userId,
                    profileId,
                    cacheManager.loadFavoriteIds(profileId),
                    cacheManager.loadLastSyncedFavoriteIds(profileId),
                )
            cacheManager.saveFavoriteIds(merged, profileId)
            // The merged set becomes the baseline passed as lastSynced on the next run, so both
            // saves must store the same set.
            cacheManager.saveLastSyncedFavoriteIds(merged, profileId)
        }
        bestEffort {
            val merged =
                syncIdSet(
                    LibraryTable.WatchLater,
                    userId,
                    profileId,
                    cacheManager.loadWatchLaterIds(profileId),
                    cacheManager.loadLastSyncedWatchLaterIds(profileId),
                )
            cacheManager.saveWatchLaterIds(merged, profileId)
            cacheManager.saveLastSyncedWatchLaterIds(merged, profileId)
        }
        bestEffort {
            val localProgress = cacheManager.loadWatchProgress(profileId)
            val remoteProgress = cloud.fetchWatchProgress(userId, profileId)
            val result =
                SyncMerge.mergeWatchProgress(
                    localProgress,
                    remoteProgress,
                    cacheManager.loadLastSyncedWatchProgressIds(profileId),
                )
            cloud.upsertWatchProgress(result.toPush, userId, profileId)
            for (id in result.toDeleteRemotely) {
                cloud.deleteWatchProgress(id, userId, profileId)
            }
            // Local progress and its baseline are written only after every remote call succeeds; a
            // throw before this leaves the cache as it was.
            cacheManager.replaceWatchProgress(result.merged, profileId)
            cacheManager.saveLastSyncedWatchProgressIds(result.merged.map { it.id }.toSet(), profileId)
        }
    }

    private suspend fun syncIdSet(
        table: LibraryTable,
        userId: String,
        profileId: String,
        local: Set<String>,
        lastSynced: Set<String>,
    ): Set<String> {
        val remote = cloud.fetchIds(table, userId, profileId)
        val delta = SyncMerge.idSetDelta(local, lastSynced, remote)
        for (id in delta.adds) cloud.upsertId(table, id, userId, profileId)
        for (id in delta.removes) cloud.deleteId(table, id, userId, profileId)
        // Re-fetches after pushing so the returned set is what the server now holds, including
        // entries other devices added, rather than a locally computed guess.
        return cloud.fetchIds(table, userId, profileId)
    }

    suspend fun refreshDevices() {
        val userId = session?.userId
        // Without a session the list is cleared, and neither the loading flag nor the error is
        // touched.
        if (userId == null) {
            devices = emptyList()
            return
        }
        isLoadingDevices = true
        devicesError = null
        try {
            // A revoked row stays until its device notices and removes it; it is no longer signed in.
            devices = cloud.fetchDevices(userId).filterNot { it.isRevoked }
        } catch (e: CancellationException) {
            // Cancellation propagates instead of being reported as a load error.
            throw e
        } catch (expected: Exception) {
            devicesError = DevicesError.LoadFailed
        } finally {
            // Runs on success, failure and cancellation, so the loading flag never stays set.
            isLoadingDevices = false
        }
    }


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
                    .collect { runProfilesRealtime { pullProfilesFromCloud(userId) } }
            },
            // Re-read the plan when the subscription changes.
            scope.launch {
                cloud.changes(RealtimeTable.Subscriptions, userId)
                    .collect { runSubscriptionsRealtime { reloadSubscription() } }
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

    /**
     * Refreshes this device's row for [userId]. A row that was revoked remotely triggers
     * [handleRemoteRevocation] instead of being re-registered.
     */
    private suspend fun touchCurrentDevice(userId: String) {
        bestEffort {
            val existing = cloud.runCatchingFetchDevice(device.id, userId)
            if (existing != null && existing.isRevoked) {
                scope.launch { handleRemoteRevocation(userId) }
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

    // Syncs every profile's library in turn; `syncVersion` is bumped once the
    // whole pass has ended, whether it succeeded or failed.
    private suspend fun syncAllLibraries(userId: String) {
        isSyncing = true
        try {
            for (profile in profiles.profiles) {
                syncLibrary(userId, profile.id)
            }
        } finally {
            isSyncing = false
            syncVersion++
        }
    }

    override fun pushFavorite(contentId: String, isFavorite: Boolean, profileId: String) {
        launchForProUser { userId ->
            if (isFavorite) cloud.addFavorite(userId = userId, contentId = contentId, profileId = profileId)
            else cloud.removeFavorite(userId = userId, contentId = contentId, profileId = profileId)
        }
    }

    override fun pushWatchLater(contentId: String, isWatchLater: Boolean, profileId: String) {
        launchForProUser { userId ->
            if (isWatchLater) cloud.addWatchLater(userId = userId, contentId = contentId, profileId = profileId)
            else cloud.removeWatchLater(userId = userId, contentId = contentId, profileId = profileId)
        }
    }

    override fun pushWatchProgress(progress: WatchProgress, profileId: String) {
        launchForProUser { userId ->
            cloud.upsertWatchProgress(listOf(progress), userId = userId, profileId = profileId)
            // This runs only after the upsert returns, so a failed push never records the id as
            // synced.
            cacheManager.saveLastSyncedWatchProgressIds(
                cacheManager.loadLastSyncedWatchProgressIds(profileId) + progress.id,
                profileId = profileId,
            )
        }
    }

    override fun deleteWatchProgress(id: String, profileId: String) {
        launchForProUser { userId ->
            cloud.deleteWatchProgress(id, userId = userId, profileId = profileId)
            // The id leaves the synced set only once the cloud delete has succeeded. A failure
            // leaves the cache as it was.
            cacheManager.saveLastSyncedWatchProgressIds(
                cacheManager.loadLastSyncedWatchProgressIds(profileId) - id,
                profileId = profileId,
            )
        }
    }

    private fun launchForUser(block: suspend (userId: String) -> Unit) {
        // With no session, the block is dropped without being launched. The user id is read now,
        // not when the coroutine runs.
        val userId = session?.userId ?: return
        scope.launch { bestEffort { block(userId) } }
    }

    private fun launchForProUser(block: suspend (userId: String) -> Unit) {
        // Calls from non-Pro users are ignored entirely and are not queued for later.
        if (isPro) launchForUser(block)
    }

    // Failures are logged and swallowed, so one failed push never fails the caller's scope.
    private suspend fun bestEffort(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            // This catch must stay ahead of the `Exception` catch, because `CancellationException`
            // is itself an `Exception`. Rethrowing lets scope cancellation end the coroutine
            // instead of being logged as a sync failure.
            throw e
        } catch (e: Exception) {
            log("échec sync : ${e::class.simpleName}: ${e.message}")
        }
    }

    /**
     * Best-effort fetch of a synced device: a failed cloud read degrades to
     * `null`. Cancellation still propagates.
     */
    private suspend fun CloudSyncBackend.runCatchingFetchDevice(id: String, userId: String): SyncedDevice? =
        try {
            fetchDevice(id, userId)
        } catch (e: CancellationException) {
            // Rethrown before the general catch so that cancellation is not turned into a `null`
            // device.
            throw e
        } catch (e: Exception) {
            null
        }
}
