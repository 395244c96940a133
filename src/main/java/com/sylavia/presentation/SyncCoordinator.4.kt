package com.sylavia.presentation

import com.sylavia.core.cache.AccountStore
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.sync.CloudSyncBackend
import com.sylavia.core.sync.SyncMerge
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SyncCoordinator(
    internal val cloud: CloudSyncBackend,
    private val accountStore: AccountStore,
    internal val profiles: ProfileCoordinator,
    internal val cacheManager: CacheManager,
    private val scope: CoroutineScope,
    private val log: (String) -> Unit
) : LibrarySyncHooks, ProfileSyncHooks {

    /**
     * Synchronise les sources et les profils, puis (Pro) la bibliothèque de chaque profil.
     * Les compteurs de version sont incrémentés sur chaque branche, même en cas d’échec.
     */
    internal suspend fun performFullSync() {
        val userId = session?.userId ?: return
        log("sync complète : début (user $userId)")
        setSyncing(true)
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
                if (!isPro()) return@coroutineScope
                for (profile in profiles.profiles) {
                    syncLibrary(userId, profile.id)
                }
            }
        } finally {
            setSyncing(false)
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
        if (!isPro()) return
        // On reste sur le profil actif.
        val profileId = profiles.activeProfile?.id ?: return
        setSyncing(true)
        try {
            syncLibrary(userId, profileId)
        } finally {
            setSyncing(false)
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

}
