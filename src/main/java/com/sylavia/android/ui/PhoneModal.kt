/*
 * Lists each modal the phone UI can present. Each one is either a singleton or a data class
 * carrying the profile, source, list or reason it needs.
 */
package com.sylavia.android.ui

import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.Profile
import com.sylavia.presentation.LibraryList

sealed interface PhoneModal {
    data object ProfileSwitcher : PhoneModal
    data class ProfileEditor(val profile: Profile?) : PhoneModal
    data class SourceEditor(val source: IPTVSource?) : PhoneModal
    data class ListFull(val list: LibraryList) : PhoneModal
    data class Pro(val reason: ProReason?) : PhoneModal
    data object Update : PhoneModal
    data object QrScan : PhoneModal
    data object Auth : PhoneModal
}
