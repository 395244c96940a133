/*
 * Builds one shared set of app services at startup: file storage under the app's private files
 * folder, the cache and account stores on top of it, one HTTP client, an image loader, profile
 * management, cloud sync and an updater. Properties are initialized in declaration order, so each
 * service only takes the ones declared above it. Profile changes travel from the profile
 * coordinator through a small relay into the sync coordinator, which is built later. The device
 * ID, language code and logging are supplied to sync from this class.
 */
package com.sylavia.android.platform

import android.content.Context
import android.util.Log
import com.sylavia.android.platform.update.ApkUpdater
import com.sylavia.core.cache.AccountStore
import com.sylavia.core.cache.CacheManager
import com.sylavia.core.cache.JvmFileStorage
import com.sylavia.core.cache.ProfileStore
import com.sylavia.core.model.Profile
import com.sylavia.core.network.createHttpClient
import com.sylavia.core.sync.createSupabaseBackends
import com.sylavia.presentation.DeviceInfo
import com.sylavia.presentation.ProfileCoordinator
import com.sylavia.presentation.ProfileSyncHooks
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.AppLanguage
import io.ktor.client.HttpClient
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Shared app-level state on Android: paths, the storage-backed cache/accounts, networking, the image
 * loader, profiles and cloud sync.
 */
open class AndroidAppEnvironment(
    context: Context,
    deviceName: String,
    createUpdater: (networkClient: HttpClient) -> ApkUpdater,
) {
    /**
     * The directory is created eagerly so the storage-backed services declared next can read and
     * write in it from their first call.
     */
    val storage = JvmFileStorage(File(context.filesDir, "zolt").apply { mkdirs() })
    val cacheManager = CacheManager(storage)
    val accountStore = AccountStore(storage)
    val httpClient = createHttpClient()
    val imageLoader = AndroidImageLoader(cacheManager, httpClient)

    // Forwards profile create/edit/delete to cloud sync; only called after construction has finished.
    private val profileHooksRelay: ProfileSyncHooks = object : ProfileSyncHooks {
        override fun pushProfile(profile: Profile) {
            // `sync` is assigned further down, so this only works when called after construction;
            // the profile coordinator must not fire hooks while it is being built.
            sync.pushProfile(profile)
        }

        override fun deleteProfile(id: String) {
            sync.deleteProfile(id)
        }
    }

    val profileCoordinator = ProfileCoordinator(
        store = ProfileStore(storage, newId = ::newId),
        cacheManager = cacheManager,
        syncHooks = profileHooksRelay,
        newId = ::newId,
    )

    /**
     * SupervisorJob keeps one failing sync coroutine from cancelling its siblings; work starts on
     * the main thread.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val cloudBackends = createSupabaseBackends()
    /**
     * Declared after the profile coordinator because it takes it as `profiles`, which closes the
     * loop with the relay above.
     */
    val sync = SyncCoordinator(
        auth = cloudBackends.auth,
        cloud = cloudBackends.cloud,
        accountStore = accountStore,
        profiles = profileCoordinator,
        cacheManager = cacheManager,
        device = DeviceInfo(id = deviceId(), name = deviceName, platform = "android"),
        scope = appScope,
        log = { Log.i("ZoltSync", it) },
        languageCode = { languageCode() },
    )

    /**
     * The updater reuses the same HTTP client as the rest of the app.
     */
    val updater = createUpdater(httpClient)

    /** Resolved app language code, handed to sync as the language preference. */
    fun languageCode(): String =
        AppLanguage.resolve(
            AppLanguage.fromCode(cacheManager.loadAppLanguage()),
            Locale.getDefault().language,
        ).code

    /**
     * Returns the ID stored in device_id.txt, so it stays the same across launches. A missing or
     * blank file gets a fresh ID that is written back before it is returned.
     */
    private fun deviceId(): String {
        val name = "device_id.txt"
        storage.read(name)?.decodeToString()?.takeIf { it.isNotBlank() }?.let { return it }
        val generated = newId()
        storage.write(name, generated.encodeToByteArray())
        return generated
    }

    /**
     * newId is shared by device IDs and the profile store, giving the 36-character UUID text in
     * upper case.
     */
    companion object {
        /** Random upper-case UUID. */
        fun newId(): String = UUID.randomUUID().toString().uppercase(Locale.ROOT)
    }
}
