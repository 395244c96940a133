/*
 * Holds the UI copy for one language. Each language supplies the abstract properties and
 * parameterized functions. The default functions turn typed values from login, catalog, loading,
 * detail, device and auth flows into the matching property, so callers can keep the typed value
 * and look up its text only when they display it. Every mapping is a `when` expression with no
 * `else` branch, so adding a case to one of those types stops this interface from compiling until
 * a branch is added. Several mappings reuse one property for more than one case: `unknownError`,
 * and `liveTv`, `movies` and `series` for loading stages.
 */
package com.sylavia.presentation.i18n

import com.sylavia.core.network.M3UError
import com.sylavia.core.network.XtreamError
import com.sylavia.core.sync.AuthErrorKind

/** Localized UI copy for one language. */
interface Strings {
    // Common
    val settings: String
    val activate: String
    val addToFavorites: String
    val removeFromFavorites: String
    val retry: String
    val none: String
    val start: String
    val delete: String

    // Login
    val signInWithZoltAccount: String
    val zoltAccount: String
    val xtreamCodes: String
    val m3uPlaylist: String
    val hostPlaceholder: String
    val m3uUrlPlaceholder: String
    val userAgentText: String
    val userAgentPlaceholder: String
    val loading: String
    val syncing: String
    val testInProgress: String
    val signIn: String
    val username: String
    val password: String
    val email: String

    // Validation / detection errors
    val loginMissingFields: String
    val loginInvalidHost: String
    val loginInvalidM3UUrl: String
    val xtreamHostUnreachable: String
    val xtreamInvalidCredentials: String
    val xtreamMalformedResponse: String
    val xtreamSubscriptionExpired: String
    val m3uUnreachable: String
    val m3uMalformed: String
    val unknownError: String
    /**
     * Each top-level case maps to one property. The `Xtream` and `M3U` wrappers are unwrapped
     * through `error.error` and matched again, so a login failure from either source type gets its
     * own login-specific text. `Unknown` shares `unknownError` with the auth mapping further down.
     */
    fun message(error: LoginError): String = when (error) {
        LoginError.MissingFields -> loginMissingFields
        LoginError.InvalidHost -> loginInvalidHost
        LoginError.InvalidM3UUrl -> loginInvalidM3UUrl
        LoginError.Unknown -> unknownError
        is LoginError.Xtream -> when (error.error) {
            XtreamError.HostUnreachable -> xtreamHostUnreachable
            XtreamError.InvalidCredentials -> xtreamInvalidCredentials
            XtreamError.MalformedResponse -> xtreamMalformedResponse
            XtreamError.SubscriptionExpired -> xtreamSubscriptionExpired
        }
        is LoginError.M3U -> when (error.error) {
            M3UError.HostUnreachable -> m3uUnreachable
            M3UError.MalformedPlaylist -> m3uMalformed
        }
    }

    // Sections
    val movies: String
    val series: String
    val liveTv: String
    val channels: String
    val library: String
    val catalogHome: String
    val allChannels: String
    val allMovies: String
    val allSeries: String
    val category: String
    val genres: String

    // Search
    val search: String
    val searchChannel: String
    val searchEverything: String
    val searchMovie: String
    val searchSeries: String

    // Settings screen
    val devicesTitle: String
    val devicesText: String
    val languageTitle: String
    val languageText: String
    // Label of the "follow the device language" option.
    val languageAutomatic: String
    val languageCode: String
    // Name of a content language in this locale; falls back to the canonical code.
    fun contentLanguage(canonical: String): String = contentLanguageNames[canonical] ?: canonical
    val qrTitle: String

    // Home hub
    val favorites: String
    val favoritesFull: String
    val watchLater: String
    val addToWatchLater: String
    val inFavorites: String
    val inWatchLater: String
    val later: String
    val removeFromWatchLater: String
    val removeFromContinueWatching: String
    val continueWatching: String
    val trendingNow: String
    val recentlyAddedMovies: String
    val topRatedMovies: String
    val recentlyAddedSeries: String
    val topRatedSeries: String
    val youMightAlsoLike: String
    val watchLaterFull: String
    val streamTimeout: String

    // Per-section favorites empty states + their "+" hints
    val emptyContinueTitle: String
    val emptyContinueText: String
    val emptyFavoritesTitle: String
    val emptyFavoritesText: String
    val emptyWatchLaterTitle: String
    val emptyWatchLaterText: String

    // Account creation
    val useZoltAccount: String
    val or: String
    val createAccountTab: String
    val createTheAccount: String
    val ok: String
    val newProfile: String
    val moreTab: String
    val confirmPassword: String
    val passwordsDontMatch: String
    val accountOptionalNote: String
    val createdBy: String

    // Multi-device QR connect
    val qrScanButton: String
    val qrScanHint: String
    val qrShowHintRequester: String
    val qrShowHintApprover: String
    val qrNewCode: String
    /**
     * This is a function rather than a property because the device name is inserted into the text.
     * Each language decides where the name goes.
     */
    fun qrConfirmTitle(device: String): String
    val qrConfirmMessage: String
    val qrApprovedMessage: String
    val qrDeniedMessage: String
    val qrExpiredMessage: String
    val qrConnectDeviceButton: String
    val qrSignedInMessage: String
    val qrAllow: String
    val qrDeny: String
    // Concrete sign-in failure reasons for the QR flow.
    val qrWaitingForApproval: String
    val qrSigningIn: String
    val qrSignInButton: String
    val qrFailureMustSignIn: String
    val qrFailureAlreadySignedIn: String
    val qrFailureNotZolt: String
    val qrFailureInvalid: String
    val qrFailureSession: String
    val qrFailureNetwork: String
    val qrFailureServer: String
    // Zolt subscription / manage account
    val loadingCatalog: String
    val signOutText: String
    val tooManyConnections: String
    val manageAccount: String
    val manageAccountTitle: String
    val manageAccountText: String
    val accountBillingLink: String
    val accountSecurityLink: String
    // Allgemeine Begriffe, die App-weit erscheinen.
    val cancel: String
    val account: String
    val signOut: String
    val switchProfile: String
    val signOutTitle: String
    // Profiles
    val childProfile: String
    val child: String
    /**
     * The implementation places `name` inside the localized wording, so word order can differ
     * between languages.
     */
    fun childProfileName(name: String): String
    val createProfile: String
    val editProfile: String
    val deleteThisProfile: String
    val deleteProfileConfirm: String
    val profileName: String
    val profileExplanation: String
    val save: String
    /**
     * Turning `count` into text is left to each language's implementation.
     */
    fun versionCount(count: Int): String

    // Catalog / sync indication
    val syncInProgress: String
    val syncingAccount: String
    val recoveringAccount: String
    val refreshingCatalog: String
    val catalogRefreshFailed: String
    /**
     * There is only one case today. The `when` still has to stay exhaustive, so every new
     * `CatalogError` needs a branch here.
     */
    fun message(error: CatalogError): String = when (error) {
        CatalogError.RefreshFailed -> catalogRefreshFailed
    }
    val stageReadingCache: String
    val stageConnecting: String
    val stageDownloadingPlaylist: String
    val stageCategories: String
    val stagePreparingCatalog: String
    val stageFinalizing: String
    /**
     * Three stages reuse the section titles `liveTv`, `movies` and `series` instead of dedicated
     * stage strings. Changing those section labels therefore also changes what the loading screen
     * shows for those stages.
     */
    fun loadingStage(stage: LoadingStage): String = when (stage) {
        LoadingStage.ReadingCache -> stageReadingCache
        LoadingStage.ConnectingToServer -> stageConnecting
        LoadingStage.DownloadingPlaylist -> stageDownloadingPlaylist
        LoadingStage.Categories -> stageCategories
        LoadingStage.LiveChannels -> liveTv
        LoadingStage.Movies -> movies
        LoadingStage.Series -> series
        LoadingStage.PreparingCatalog -> stagePreparingCatalog
        LoadingStage.Finalizing -> stageFinalizing
    }

    // Commonly reused strings
    fun itemCount(count: Int): String
    val noResults: String
    /**
     * Receives the date already formatted as text and only places it in the sentence.
     */
    fun lastActive(date: String): String
    val close: String

    // Shared terms reused across screens
    val episodes: String
    val episodeShort: String
    val noEpisodes: String
    val directedBy: String
    val cast: String
    fun season(number: Int): String
    /**
     * The default joins the parts with an em dash (U+2014) in a fixed order. For example,
     * `seriesTitle` "Alpha", `episodeShort` "Ep" and `number` 3 give "Alpha — Ep 3". Only the
     * `episodeShort` label is localized, so a language needing another order must override this
     * function.
     */
    fun episodeTitle(seriesTitle: String, number: Int): String =
        "$seriesTitle \u2014 $episodeShort $number"

    // Detail screen errors
    val movieLoadFailed: String
    val seriesUnavailableForAccount: String
    val seriesLoadFailed: String
    /**
     * Maps each detail-screen failure one to one onto its property, with no shared fallback text.
     */
    fun message(error: DetailError): String = when (error) {
        DetailError.MovieLoadFailed -> movieLoadFailed
        DetailError.SeriesUnavailableForAccount -> seriesUnavailableForAccount
        DetailError.SeriesLoadFailed -> seriesLoadFailed
    }

    // App auto-update
    val updatesTitle: String
    val updatesText: String
    val checkForUpdates: String
    val updateChecking: String
    val updateUpToDate: String
    val updateCheckFailed: String
    val updatesUnavailable: String
    val updateAvailableTitle: String
    /**
     * The version arrives as a string and is only inserted, not formatted here.
     */
    fun updateAvailableText(version: String): String
    val autoUpdateToggle: String
    val downloadUpdate: String
    fun updateDownloading(version: String): String
    val installUpdate: String
    val installingUpdate: String
    val updatingApp: String
    val restartToUpdate: String
    val updateInstallPermission: String
    val updateInstallPermissionPhone: String
    // Zolt subscription management
    fun subscriptionTrialUntil(date: String): String
    /**
     * Both the date and the price are passed in already formatted. This function only decides
     * their placement in the localized sentence.
     */
    fun subscriptionRenewal(date: String, price: String): String
    fun subscriptionAccessUntil(date: String): String
    val subscriptionCancelTrial: String
    val subscriptionCancel: String
    val subscriptionChangePlan: String

    // Pro in-app purchase
    val proTitle: String
    val proCardText: String
    fun proStatusTrial(date: String): String
    fun proStatusUntil(date: String): String
    val proTrial: String
    val proTrialShort: String
    val proComingSoon: String
    // Checkout
    val proPlanMonthly: String
    val proPlanYearly: String
    val proPlanGift: String
    val proBuy: String
    val proPerMonth: String
    val proPerYear: String
    val proCheckoutNetwork: String
    val proCheckoutFailed: String
    val proAlreadyPro: String

    // Content languages
    val contentLanguageNames: Map<String, String>
    val allLanguages: String
    // Player
    val play: String
    val playerOptions: String
    val playbackSpeed: String
    val playbackFailed: String
    val cannotOpenStream: String
    val originalVersion: String
    val qualityDefault: String
    val qualityBackup: String
    fun qualityCount(count: Int): String
    fun qualityMenu(label: String): String
    /**
     * Takes two quality labels. The implementation decides how the switch from one to the other is
     * phrased.
     */
    fun qualityFallbackNotice(from: String, to: String): String
    fun audioMenu(track: String): String
    fun subtitlesMenu(track: String): String
    fun aspectMenu(mode: String): String
    val aspectAuto: String
    val aspectFill: String
    val aspectStretch: String
    // Pro limit reasons
    val proReasonSources: String
    val proReasonFavorites: String
    val proReasonWatchLater: String
    val proReasonProfiles: String
    // Pro plan + status labels
    val proStartTrial: String
    val proSubscribe: String
    val proUpgrade: String
    val proCurrentPlan: String
    val proStatusFree: String
    val proStatusLifetime: String
    fun proStatusCanceled(date: String): String
    val proOneTime: String
    val proOneTimeNotice: String
    val proPlanLifetime: String
    val proUpgradeTitle: String
    val proUpgradeSubtitle: String
    val proBenefitSync: String
    val proBenefitProgress: String
    val proBenefitSources: String
    val proBenefitLists: String
    val proBenefitProfiles: String
    val proRenewalNotice: String
    val proLifetimeUpgradeNotice: String
    val proRefresh: String
    val proWaitingForPayment: String
    val proReopenPayment: String
    val proPaymentSuccess: String
    val proNeedsAccount: String
    val proTermsAccept: String
    val subscriptionTypeLabel: String
    /**
     * The plan name arrives as text and is placed into the localized label.
     */
    fun subscriptionTypePro(plan: String): String
    val subscriptionTypeClassic: String
    val subscriptionPeriodLabel: String
    val subscriptionPortalFailed: String

    // List full-views (see all / top bar)
    val listFullTitle: String
    val seeAllMovies: String
    val seeAllSeries: String
    // Section header links
    val seeAll: String
    val viewSeries: String
    // Categories shelf (Home)
    val categories: String
    val noProgram: String
    fun nextProgram(title: String): String
    val synopsis: String
    val loadingCatalogDefault: String
    val loadingMayTakeMinutes: String
    // Sources
    val sourcesTitle: String
    val sourcesText: String
    val addSource: String
    val editSource: String
    val sourceNameOptional: String
    // Source test / setup result
    fun testResultXtream(channels: String, movies: String, series: String): String
    fun testResultM3U(items: String): String
    val testHostUnreachable: String
    val testInvalidCredentials: String
    val testMalformedResponse: String
    val testSubscriptionExpired: String
    val testPlaylistUnreachable: String
    val testPlaylistInvalid: String
    /**
     * This overload and the one below map the same `XtreamError` and `M3UError` values as
     * `message(LoginError)`, but to the `test*` properties. A source test and a login failure can
     * therefore read differently. Kotlin chooses the overload from the argument's static type.
     */
    fun sourceTestError(error: XtreamError): String = when (error) {
        XtreamError.HostUnreachable -> testHostUnreachable
        XtreamError.InvalidCredentials -> testInvalidCredentials
        XtreamError.MalformedResponse -> testMalformedResponse
        XtreamError.SubscriptionExpired -> testSubscriptionExpired
    }
    /**
     * Covers only the two `M3UError` cases. A new case fails to compile here and in
     * `message(LoginError)`.
     */
    fun sourceTestError(error: M3UError): String = when (error) {
        M3UError.HostUnreachable -> testPlaylistUnreachable
        M3UError.MalformedPlaylist -> testPlaylistInvalid
    }
    val videos: String

    // Resume
    val resume: String
    /**
     * The position arrives preformatted as `time`. The implementation only builds the resume label
     * around it.
     */
    fun resumeAt(time: String): String

    // App update prompt
    val updateReadyTitle: String               // title once a downloaded update is ready
    /**
     * There are three variants of the ready text, plain, phone and TV. Which one is shown is
     * decided by the caller, not here.
     */
    fun updateReadyText(version: String): String
    fun updateReadyPhoneText(version: String): String
    fun updateReadyTvText(version: String): String

    // Playback failure
    fun playbackFailedDetail(detail: String): String
    /**
     * `platformLabel` returns this for the "windows" code.
     */
    val windowsPc: String                      // platform label

    // Profile / account sync
    val localProfile: String
    val connectedAccount: String
    val thisDevice: String
    val noDevices: String
    val unknownDevice: String
    /**
     * Only "windows" goes through a localized property. "android", "ios" and "macos" return the
     * same fixed names in every language. Matching is exact and case-sensitive, so "Android" or an
     * empty string falls to `unknownDevice`.
     */
    fun platformLabel(platform: String): String = when (platform) { // platform code -> name (android/windows/...)
        "android" -> "Android"
        "ios" -> "iPhone / iPad"
        "macos" -> "Mac"
        "windows" -> windowsPc
        else -> unknownDevice
    }
    val syncDescription: String
    fun appVersion(version: String): String
    fun signedInWithoutSource(email: String): String
    val devicesLoadFailed: String
    val devicesRevokeFailed: String
    /**
     * Keeps device-list loading failures and revocation failures apart so each gets its own text.
     */
    fun message(error: DevicesError): String = when (error) {
        DevicesError.LoadFailed -> devicesLoadFailed
        DevicesError.RevokeFailed -> devicesRevokeFailed
    }
    val add: String

    // Zolt account authentication
    val accountCreatedConfirmEmail: String
    val authInvalidCredentials: String
    val authEmailAlreadyRegistered: String
    val authWeakPassword: String
    val authEmailConfirmationRequired: String
    val authNetworkUnavailable: String
    val authAccountDisabled: String
    /**
     * `Raw` shows its text as given, with no localization. `Unknown` and the `Unknown` error kind
     * both end at `unknownError`. The parameter is named `message`, so inside this function
     * `message` means the argument.
     */
    fun message(message: AuthMessage): String = when (message) {
        AuthMessage.AccountCreatedConfirmEmail -> accountCreatedConfirmEmail
        AuthMessage.Unknown -> unknownError
        is AuthMessage.Raw -> message.text
        is AuthMessage.Error -> when (message.kind) {
            AuthErrorKind.InvalidCredentials -> authInvalidCredentials
            AuthErrorKind.EmailAlreadyRegistered -> authEmailAlreadyRegistered
            AuthErrorKind.WeakPassword -> authWeakPassword
            AuthErrorKind.EmailConfirmationRequired -> authEmailConfirmationRequired
            AuthErrorKind.NetworkUnavailable -> authNetworkUnavailable
            AuthErrorKind.AccountDisabled -> authAccountDisabled
            AuthErrorKind.Unknown -> unknownError
        }
    }

    // Account management / deletion
    val deleteMyAccount: String
    val disconnect: String
    /**
     * The text for the minimum-length rule is kept separate from `authWeakPassword`.
     */
    val passwordMinLength: String
}
