/*
 * Holds the phone UI's shared values as Compose state, so writing any of them recomposes its
 * readers. The active account and language preference are loaded from the environment's stores
 * when the object is built. The sync coordinator is handed a callback that routes account
 * languages through setLanguage.
 */
package com.sylavia.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.model.Account
import com.sylavia.presentation.PlayerRequest
import com.sylavia.presentation.i18n.AppLanguage
import com.sylavia.presentation.i18n.Strings
import java.util.Locale

/**
 * Compose-observable glue between the phone composables and [PhoneEnvironment].
 */
class PhoneState(val env: PhoneEnvironment) {
    var activeAccount by mutableStateOf<Account?>(env.accountStore.loadActiveAccount())
    /**
     * Bumped on every reload so observers react even when the reloaded account equals the previous
     * value, which structural equality would otherwise ignore.
     */
    var accountVersion by mutableIntStateOf(0)
    var playing by mutableStateOf<PlayerRequest?>(null)
    var watchProgressVersion by mutableIntStateOf(0)
    var scannedQr by mutableStateOf<String?>(null)
    /**
     * Null means no chosen language; only setLanguage changes it.
     */
    var languagePreference by mutableStateOf<AppLanguage?>(AppLanguage.fromCode(env.cacheManager.loadAppLanguage()))
        private set

    init {
        // Let the sync coordinator apply the account's language.
        env.sync.applyAccountLanguage = { setLanguage(it) }
    }
    /**
     * Recomputed on each read from the preference and the default locale's language code.
     */
    val language: AppLanguage
        get() = AppLanguage.resolve(languagePreference, Locale.getDefault().language)

    val strings: Strings
        get() = com.sylavia.presentation.i18n.strings(language)

    /**
     * Updates state first, then saves the code (null when cleared), then triggers a language sync.
     */
    fun setLanguage(language: AppLanguage?) {
        languagePreference = language
        env.cacheManager.saveAppLanguage(language?.code)
        env.sync.syncLanguage()
    }

    fun openPlayer(request: PlayerRequest) { playing = request }
    fun reloadActiveAccount() {
        activeAccount = env.accountStore.loadActiveAccount()
        accountVersion++
        env.profileCoordinator.refreshFromDisk()
    }
}
