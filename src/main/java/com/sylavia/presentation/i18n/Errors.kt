package com.sylavia.presentation.i18n

/** Why a catalog operation failed ([Strings.message]). */
enum class CatalogError { RefreshFailed }

/** Why a movie or series detail screen has no content ([Strings.message]). */
enum class DetailError {
    MovieLoadFailed,

    /** The account has no Xtream access to open series with. */
    SeriesUnavailableForAccount,
    SeriesLoadFailed,
}

/** Why the connected-devices list failed ([Strings.message]). */
enum class DevicesError { LoadFailed, RevokeFailed }
