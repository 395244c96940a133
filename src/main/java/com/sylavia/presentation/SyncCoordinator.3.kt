package com.sylavia.presentation

import com.sylavia.core.cache.AccountStore
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.model.CachedProSubscription
import com.sylavia.core.model.Profile
import com.sylavia.core.sync.AuthBackend
import com.sylavia.core.sync.AuthErrorKind
import com.sylavia.core.sync.AuthException
import com.sylavia.core.sync.CloudSyncBackend
import com.sylavia.presentation.i18n.AuthMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

class SyncCoordinator(
    private val auth: AuthBackend,
    private val cloud: CloudSyncBackend,
    private val accountStore: AccountStore,
    private val profiles: ProfileCoordinator,
    private val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    /** Horloge utilisée pour dater les vérifications d'abonnement et calculer leur échéance. */
    private val clock: Clock = Clock.System,
    private val log: (String) -> Unit = {},
    /** Langue courante de l'app, synchronisée sur le compte. */
    private val languageCode: () -> String? = { null },
) : LibrarySyncHooks, ProfileSyncHooks {
    private var expiryCheck: Job? = null
    private var subscriptionChecks: Job? = null
    private var deviceJobs: List<Job> = emptyList()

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
                    if (err is kotlinx.coroutines.CancellationException) throw err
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
        } catch (err: kotlinx.coroutines.CancellationException) {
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
        } catch (err: kotlinx.coroutines.CancellationException) {
            throw err
        } catch (err: com.sylavia.core.sync.AuthException) {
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

    /** N'applique que les profils du compte, sans liste à y fusionner. */
    internal fun useAccountProfiles() {
        profiles.applyMerged(emptyList())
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
}
