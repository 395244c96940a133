package com.sylavia.presentation

import com.sylavia.core.model.Profile

/** Where profile edits are relayed for cloud sync; the calls return at once. */
interface ProfileSyncHooks {
    fun pushProfile(profile: Profile)
    fun deleteProfile(id: String)
}
