package com.sylavia.presentation.i18n

import com.sylavia.core.network.M3UError
import com.sylavia.core.network.XtreamError

/** Why adding or editing an IPTV source failed ([Strings.message]). */
sealed interface LoginError {
    /** A required field of the form is empty. */
    data object MissingFields : LoginError

    /** The Xtream host cannot be parsed. */
    data object InvalidHost : LoginError

    /** The M3U address is not a URL. */
    data object InvalidM3UUrl : LoginError

    /** Any other failure. */
    data object Unknown : LoginError

    /** The Xtream server refused or could not be read. */
    data class Xtream(val error: XtreamError) : LoginError

    /** The M3U playlist could not be fetched or read. */
    data class M3U(val error: M3UError) : LoginError
}
