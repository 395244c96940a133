/*
 * Implements the Strings interface with English text as a single object. Almost every member is a
 * string literal, and the one map is built once when the object initializes. The functions only
 * splice their arguments into fixed templates: Int counts go in through plain string templates,
 * while dates, times, prices, versions, track names and device names must arrive already
 * formatted. Several members hold identical English text but remain separate entries of Strings.
 * The object holds no mutable state, so the order in which members are read does not matter.
 */
package com.sylavia.presentation.i18n

/** English translations. Every value is filled here. */
object StringsEn : Strings {
    /**
     * Two-letter code that identifies this implementation; it is plain data here and is not
     * checked against any list in this file.
     */
    override val languageCode = "en"

    // -- Common actions & states --
    override val cancel = "Cancel"
    override val save = "Save"
    override val delete = "Delete"
    override val add = "Add"
    override val retry = "Retry"
    /**
     * Ends with the single ellipsis character "…" rather than three periods, as do the other
     * in-progress messages such as loadingCatalog and syncing.
     */
    override val loading = "Loading…"
    override val or = "or"
    override val noResults = "No results"
    override val none = "None"
    override val unknownError = "Unknown error."
    /**
     * Adds "s" whenever count is not exactly 1. itemCount(1) gives "1 item", itemCount(0) gives "0
     * items", itemCount(3) gives "3 items", and a negative count such as -1 also gets the plural,
     * "-1 items".
     */
    override fun itemCount(count: Int) = "$count item" + (if (count != 1) "s" else "")
    /**
     * The title is inserted as given, so nextProgram("News") yields "Next: News". An empty title
     * would leave just "Next: " with a trailing space.
     */
    override fun nextProgram(title: String) = "Next: $title"

    // -- Tabs & navigation --
    override val liveTv = "Live TV"
    override val movies = "Movies"
    override val series = "Series"
    override val channels = "Channels"
    override val allChannels = "All channels"
    override val allMovies = "All movies"
    override val allSeries = "All series"
    override val favorites = "Favorites"
    override val continueWatching = "Continue watching"
    override val watchLater = "Watch later"
    /**
     * Separate from "more" wording elsewhere. Like every member here, it can be changed without
     * touching any other member.
     */
    override val moreTab = "More"
    override val library = "Library"
    override val category = "Category"
    override val categories = "Categories"
    /**
     * Holds "Home", while the member name refers to the catalog. Only the value shown to the user
     * changes when this text is edited.
     */
    override val catalogHome = "Home"
    override val search = "Search"
    override val close = "Close"

    // -- Settings --
    override val settings = "Settings"
    override val account = "Account"
    override val manageAccount = "Manage account"
    override val switchProfile = "Switch profile"
    override val signOut = "Sign out"
    override val useZoltAccount = "Use a Zolt account"
    override val localProfile = "Local profile"
    override val syncing = "Syncing…"
    override val connectedAccount = "Signed-in account"

    // -- Filters --
    override val allLanguages = "All languages"

    // -- Search & library --
    override val searchChannel = "Search channels…"
    /**
     * searchChannel, searchMovie and searchSeries all end with the ellipsis character, while
     * searchEverything below is a full hint sentence with none.
     */
    override val searchMovie = "Search movies…"
    override val searchSeries = "Search series…"
    override val searchEverything = "Search for a channel, movie or series"
    override val emptyFavoritesTitle = "No favorites"
    override val emptyFavoritesText = "Add channels, movies or series to your favorites to find them here."
    override val emptyWatchLaterTitle = "Nothing to watch later"
    override val emptyWatchLaterText = "Add movies or series from their details page to find them here."
    override val emptyContinueTitle = "Nothing in progress"
    override val emptyContinueText = "Movies and episodes you start watching will appear here."

    // -- Catalog loading --
    override val refreshingCatalog = "Refreshing catalog…"
    override val loadingCatalog = "Loading catalog…"
    /**
     * Default line shown with loadingCatalog. It lists the three content kinds in the same order
     * as the tab labels above.
     */
    override val loadingCatalogDefault = "Channels, movies and series"
    /**
     * Each of the six stage labels is an independent value. Nothing in this object ties them to a
     * sequence; any ordering comes from whoever reads them.
     */
    override val stageReadingCache = "Reading cache"
    override val stageConnecting = "Connecting to server"
    override val stageDownloadingPlaylist = "Downloading playlist"
    override val stageCategories = "Categories"
    override val stagePreparingCatalog = "Preparing the catalog"
    override val stageFinalizing = "Finishing up"
    override val loadingMayTakeMinutes = "A large catalog can take several minutes to load."
    /**
     * Begins with a contraction using a straight apostrophe, as do the other "Couldn't …" messages
     * in this object.
     */
    override val catalogRefreshFailed = "Couldn't refresh the playlist."

    // -- Catalog rows --
    override val recentlyAddedMovies = "Recently added"
    /**
     * Same English text as recentlyAddedMovies. Because it is a separate member of Strings,
     * another implementation can still give it a different value.
     */
    override val recentlyAddedSeries = "Recently added"
    override val trendingNow = "Trending now"
    override val topRatedMovies = "Top rated"
    /**
     * Same text as topRatedMovies, kept apart for the same reason as the recently-added pair.
     */
    override val topRatedSeries = "Top rated"
    override val seeAllMovies = "See all movies"
    override val seeAllSeries = "See all series"
    override val seeAll = "See all"

    // -- EPG --
    override val noProgram = "No program"

    // -- Content details --
    override val resume = "Resume"
    /**
     * start and play both read "Play" in English. Editing one leaves the other unchanged.
     */
    override val start = "Play"
    override val play = "Play"
    override val inFavorites = "In my favorites"
    override val addToFavorites = "Add to favorites"
    /**
     * Uses typographic curly quotes around the list name. The same quoting appears in the other
     * "Watch later" and "Continue watching" messages.
     */
    override val inWatchLater = "In “Watch later”"
    override val removeFromFavorites = "Remove from favorites"
    override val addToWatchLater = "Add to “Watch later”"
    override val removeFromWatchLater = "Remove from “Watch later”"
    override val removeFromContinueWatching = "Remove from “Continue watching”"
    override val viewSeries = "View series"
    override val directedBy = "Director"
    override val createdBy = "Created by"
    override val cast = "Cast"
    override val videos = "Videos"
    override val youMightAlsoLike = "You might also like"
    override val episodes = "Episodes"
    override val noEpisodes = "No episodes found."
    override val synopsis = "Synopsis"
    override val genres = "Genres"
    override val originalVersion = "Original version"
    override val episodeShort = "Ep."
    /**
     * The number is inserted as is, so season(2) gives "Season 2" and season(0) gives "Season 0".
     */
    override fun season(number: Int) = "Season $number"
    /**
     * Inserts count before a fixed plural noun, so versionCount(3) gives "3 versions".
     * qualityCount below works the same way, and unlike itemCount the noun does not change with
     * count.
     */
    override fun versionCount(count: Int) = "$count versions"
    override fun qualityCount(count: Int) = "$count qualities"
    /**
     * time is inserted verbatim, so the caller decides its format. For example,
     * resumeAt("1:05:30") gives "Resume at 1:05:30".
     */
    override fun resumeAt(time: String) = "Resume at $time"
    override val movieLoadFailed = "Couldn't load the movie details."
    override val seriesUnavailableForAccount =
        "Series details aren't available for this type of account."
    override val seriesLoadFailed = "Couldn't load the series details."

    // -- Player --
    override fun audioMenu(track: String) = "Audio: $track"
    override fun subtitlesMenu(track: String) = "Subtitles: $track"
    override fun aspectMenu(mode: String) = "Picture: $mode"
    override val aspectAuto = "Auto"
    override val aspectFill = "Fill screen"
    override val aspectStretch = "Stretch"
    override fun qualityMenu(label: String) = "Quality: $label"
    override val qualityDefault = "Standard"
    /**
     * Lower-case so it can sit inside a longer label built elsewhere rather than start a sentence.
     */
    override val qualityBackup = "backup"
    /**
     * Both names are inserted as given. For example, qualityFallbackNotice("1080p", "720p") gives
     * "1080p unavailable, switched to 720p".
     */
    override fun qualityFallbackNotice(from: String, to: String) = "$from unavailable, switched to $to"
    override val playerOptions = "Playback options"
    override val playbackSpeed = "Speed"
    override val playbackFailed = "The stream failed to play."
    override val streamTimeout = "The stream didn't respond in time."
    /**
     * Two sentences built from a single literal. The limit it mentions is not enforced or counted
     * in this object.
     */
    override val tooManyConnections =
        "Connection refused by the server (simultaneous screen limit reached). Close other players and try again in a few seconds."
    override val cannotOpenStream =
        "Couldn't open the stream. This is often due to a simultaneous screen limit or a temporarily unavailable stream. Try again in a few seconds."

    // -- Login --
    override val editSource = "Edit source"
    override val addSource = "Add a source"
    override val sourceNameOptional = "Source name (optional)"
    override val xtreamCodes = "Xtream Codes"
    override val m3uPlaylist = "M3U playlist"
    /**
     * Hint text for the host field only. It is not used to validate input; loginInvalidHost
     * repeats the same example format as an error.
     */
    override val hostPlaceholder = "Host (e.g. http://myserver.com:8080)"
    /**
     * Sample link shown as a placeholder. Nothing in this object reads or requests it.
     */
    override val m3uUrlPlaceholder = "https://example.com/playlist.m3u8"
    override val username = "Username"
    override val password = "Password"
    override val signIn = "Sign in"
    override val signInWithZoltAccount = "Sign in with a Zolt account"

    // -- Update ready dialog --
    override val updateReadyTitle = "Update ready"
    /**
     * Joined from two literals with "+"; the space at the end of the first literal keeps the
     * sentences apart. For example, updateReadyText("2.1") begins "Version 2.1 has been
     * downloaded."
     */
    override fun updateReadyText(version: String) =
        "Version $version has been downloaded. Restart Zolt Player to install it, " +
            "or it will be installed the next time you close the app."
    override val restartToUpdate = "Restart"
    override val later = "Later"

    // -- PRO (upgrade paywall) --
    override val proTitle = "Zolt PRO"
    override val proUpgradeTitle = "Upgrade to Zolt PRO"
    override val proUpgradeSubtitle = "Enjoy Zolt without limits, on all your screens."
    /**
     * The limit of 5 is written into the text itself, so if the enforced limit changes, this
     * string and proReasonWatchLater must be edited by hand.
     */
    override val proReasonFavorites = "You've reached the free version's limit of 5 favorites."
    override val proReasonWatchLater = "You've reached the free version's limit of 5 “Watch later” titles."
    override val proReasonSources = "The free version is limited to one IPTV source."
    override val proReasonProfiles = "The free version is limited to one profile."
    override val proBenefitSync = "Sync across all your devices"
    override val proBenefitProgress = "Resume playback and save progress"
    /**
     * The limits of 100 here must stay in step with favoritesFull and watchLaterFull below, which
     * repeat the same figure as literal text.
     */
    override val proBenefitLists = "Up to 100 favorites and 100 titles to watch later"
    override val proBenefitSources = "Multiple IPTV sources"
    override val proBenefitProfiles = "Multiple profiles"
    override val proPlanMonthly = "Monthly"
    override val proPlanYearly = "Yearly"
    override val proPlanLifetime = "Lifetime"
    override val proPerMonth = "per month"
    override val proPerYear = "per year"
    override val proOneTime = "one-time payment"
    /**
     * The seven-day length appears as fixed text here and in proTrialShort. Neither value is
     * computed.
     */
    override val proTrial = "7-day free trial"
    override val proTrialShort = "7 days free"
    override val proComingSoon = "Payment coming soon"
    override val proStartTrial = "Start free trial"
    override val proBuy = "Buy"
    override val proWaitingForPayment = "Waiting for payment… Complete it in your browser."
    override val proPaymentSuccess = "Thank you! Zolt PRO is active."
    override val proReopenPayment = "Reopen the payment page"
    override val proRenewalNotice = "Renews automatically, cancel anytime."
    override val proOneTimeNotice = "One-time payment, no renewal."
    override val proTermsAccept = "By continuing, you accept the terms of sale."
    override val proSubscribe = "Subscribe"
    override val proCurrentPlan = "Current plan"
    override val proLifetimeUpgradeNotice =
        "Your current subscription will be cancelled on payment, with no refund for the current period."
    override val proCheckoutNetwork = "Couldn't connect. Check your network and try again."
    override val proCheckoutFailed = "Couldn't open the payment page. Try again in a moment."
    override val proAlreadyPro = "Your account is already PRO."
    override val proNeedsAccount = "A Zolt account is required to upgrade to PRO."
    override val listFullTitle = "List full"
    /**
     * Repeats the 100-item figure from proBenefitLists. The string does not read the actual limit.
     */
    override val favoritesFull = "You've reached 100 favorites. Remove some to add more."
    override val watchLaterFull = "You've reached 100 “Watch later” titles. Remove some to add more."

    // -- PRO status & subscription --
    override val proStatusFree = "Free version"
    /**
     * date arrives preformatted; proStatusUntil("March 3") gives "PRO until March 3".
     * proStatusCanceled reuses the same wording and appends "(canceled)".
     */
    override fun proStatusUntil(date: String) = "PRO until $date"
    override val proStatusLifetime = "PRO for life"
    /**
     * Produces exactly the same text as subscriptionTrialUntil for the same date, although the two
     * are separate members.
     */
    override fun proStatusTrial(date: String) = "Free trial until $date"
    override fun proStatusCanceled(date: String) = "PRO until $date (canceled)"
    override val proRefresh = "Refresh"
    override val proUpgrade = "Upgrade to PRO"
    override val proCardText =
        "Sync across devices, resume playback, bigger lists, multiple sources and profiles."
    override val subscriptionTypeLabel = "Plan type"
    override val subscriptionPeriodLabel = "Period"
    override val subscriptionTypeClassic = "Classic"
    /**
     * Wraps the plan label in parentheses, so subscriptionTypePro("Yearly") gives "PRO (Yearly)".
     * The label is typically one of the proPlan* values but is not restricted to them.
     */
    override fun subscriptionTypePro(plan: String) = "PRO ($plan)"
    override val proPlanGift = "Gift"
    override fun subscriptionTrialUntil(date: String) = "Free trial until $date"
    /**
     * Both arguments are inserted verbatim. For example, subscriptionRenewal("May 1", "$4.99")
     * gives "Renews on May 1 ($4.99)", with the currency format supplied by the caller.
     */
    override fun subscriptionRenewal(date: String, price: String) = "Renews on $date ($price)"
    override fun subscriptionAccessUntil(date: String) = "Access until $date"
    override val subscriptionCancelTrial = "Cancel free trial"
    override val subscriptionCancel = "Cancel subscription"
    override val subscriptionChangePlan = "Change plan"
    override val subscriptionPortalFailed =
        "Couldn't open the billing page. Try again in a moment."

    // -- QR sign-in --
    override val qrTitle = "Sign in with a QR code"
    override val qrSignInButton = "Sign in with a QR code"
    override val qrScanButton = "Scan a QR code"
    override val qrScanHint = "Point the camera at the QR code shown on your TV or computer."
    override val qrWaitingForApproval = "Waiting for confirmation on the other device…"
    override val qrFailureNotZolt = "This isn't a Zolt QR code."
    override val qrConnectDeviceButton = "Connect a phone"
    override val qrShowHintRequester =
        "Scan this code with your phone's camera, sign in to your Zolt account, " +
            "then accept the request."
    override val qrShowHintApprover =
        "On your phone, open Zolt IPTV Player, choose “Scan a QR code” and scan this code to sign in to your account."
    override val qrSigningIn = "Signing in…"
    /**
     * The device name goes inside curly quotes and is not escaped or shortened. An empty name
     * yields "Allow “” to sign in?".
     */
    override fun qrConfirmTitle(device: String) = "Allow “$device” to sign in?"
    override val qrConfirmMessage =
        "This device will have access to your Zolt account. Only allow it if you just started this request."
    override val qrAllow = "Allow"
    override val qrDeny = "Deny"
    override val qrApprovedMessage = "Sign-in allowed."
    override val qrSignedInMessage = "You're signed in."
    override val qrDeniedMessage = "Sign-in denied."
    override val qrExpiredMessage = "The QR code has expired."
    override val qrNewCode = "New QR code"
    override val qrFailureNetwork = "Couldn't sign in. Check your network and try again."
    override val qrFailureMustSignIn =
        "Sign in to your Zolt account on this device first to allow this sign-in."
    override val qrFailureSession = "Your session couldn't be verified. Try again in a moment."
    override val qrFailureAlreadySignedIn =
        "This device is already signed in to an account. Sign out to use this QR code."
    override val qrFailureInvalid = "This QR code is no longer valid."
    override val qrFailureServer = "Something went wrong. Try again."

    // -- Update settings panel & dialog --
    override fun appVersion(version: String) = "Version $version"
    override val ok = "OK"
    override val updatesTitle = "Updates"
    override val updatesText =
        "Installed version and installation of new Zolt Player versions."
    override val autoUpdateToggle = "Install updates automatically"
    override val checkForUpdates = "Check for updates"
    override val updateChecking = "Checking for updates…"
    override val updateUpToDate = "Zolt Player is up to date."
    override val updateCheckFailed = "Couldn't check for updates. Try again later."

    // -- Update install dialog --
    override val updateAvailableTitle = "Update available"
    /**
     * Presents one version and asks a yes/no question. downloadUpdate and later supply the
     * matching button labels.
     */
    override fun updateAvailableText(version: String) =
        "Zolt Player version $version is available. Do you want to download it?"
    override val downloadUpdate = "Download"
    /**
     * Differs from updateReadyPhoneText only in the device word, "TV" or "phone"; choosing between
     * the two is left to the caller.
     */
    override fun updateReadyTvText(version: String) =
        "Version $version has been downloaded. Install it now: your TV will ask you to confirm."
    override fun updateReadyPhoneText(version: String) =
        "Version $version has been downloaded. Install it now: your phone will ask you to confirm."
    override val installUpdate = "Install"
    /**
     * Spells out a settings path with the arrow character. The phone variant below names a
     * different path, so each must be edited separately.
     */
    override val updateInstallPermission =
        "Allow Zolt to install apps in your TV settings (Apps → Security & restrictions → Unknown sources), then try again."
    override val updateInstallPermissionPhone =
        "Allow Zolt to install apps in your phone settings (Apps → Special app access → Install unknown apps), then try again."
    override fun updateDownloading(version: String) = "Downloading version $version"

    override val updatingApp = "Updating Zolt Player…"
    override val installingUpdate = "Installing the update…"
    override val updatesUnavailable =
        "Updates unavailable: the app isn't running from its installation."

    // -- Cloud account --
    override val recoveringAccount = "Restoring your Zolt account…"
    override val syncingAccount = "Syncing account…"

    // -- Source test results --
    override fun testResultM3U(items: String) = "$items items"
    /**
     * Joins three preformatted counts with middle dots. For example, ("120", "40", "8") gives "120
     * channels · 40 movies · 8 series".
     */
    override fun testResultXtream(channels: String, movies: String, series: String) =
        "$channels channels · $movies movies · $series series"

    override val loginMissingFields = "Please fill in all fields."
    override val loginInvalidHost = "Invalid host. Expected format: http://myserver.com:8080"
    override val loginInvalidM3UUrl = "Invalid M3U link."

    // -- Sign-in errors --
    override val xtreamHostUnreachable = "Couldn't reach the server. Check the host and port."
    override val xtreamInvalidCredentials = "Invalid credentials."
    override val xtreamMalformedResponse = "Unexpected server response."
    override val xtreamSubscriptionExpired = "This subscription has expired."
    override val m3uUnreachable = "Couldn't download the playlist. Check the link."
    override val m3uMalformed = "This link doesn't contain a valid M3U playlist."

    // -- Profile management --
    override val editProfile = "Edit profile"
    override val newProfile = "New profile"
    override val profileExplanation =
        "Each profile keeps its own favorites, “Watch later” list and playback progress, separately from the account's other profiles."
    override val profileName = "Profile name"
    override val childProfile = "Child profile (under 18)"
    override val createProfile = "Create profile"
    override val deleteProfileConfirm = "Delete this profile? Its favorites, list and progress will be permanently lost."
    override val deleteThisProfile = "Delete this profile"
    override val child = "Child"
    /**
     * Appends a fixed suffix, so childProfileName("Sam") gives "Sam (child)". A name that already
     * ends in the suffix is not checked and gets it again.
     */
    override fun childProfileName(name: String) = "$name (child)"

    // -- Account (sign-in & registration) --
    override val zoltAccount = "Zolt account"
    override val createAccountTab = "Create an account"
    override val email = "Email"
    /**
     * The six-character minimum is stated here and again in authWeakPassword. Both are plain text
     * and do not enforce anything.
     */
    override val passwordMinLength = "Password (at least 6 characters)"
    override val confirmPassword = "Confirm password"
    override val createTheAccount = "Create account"
    /**
     * Two literals joined with "+"; the trailing space after "only." separates the sentences.
     */
    override val accountOptionalNote =
        "Optional: without an account, everything stays on this device only. " +
            "Signing in syncs your sources, favorites, watch later list and progress across devices."
    override val passwordsDontMatch = "Passwords don't match."
    /**
     * Same text as syncing in the settings section, though the two are distinct members.
     */
    override val syncInProgress = "Syncing…"
    override val syncDescription =
        "Sources, favorites, watch later list and progress sync across your devices."

    // -- Account management (status & devices) --
    override val manageAccountTitle = "Manage my account"
    override val manageAccountText =
        "Password, email address, invoices and account deletion are managed in your online account space."
    override val accountSecurityLink = "Password and email address"
    override val accountBillingLink = "Subscription & invoices"
    override val devicesTitle = "Devices"
    override val devicesText =
        "Devices signed in to this account. You can sign one out remotely; it takes effect immediately or within a few seconds."
    override val signOutTitle = "Sign out"
    override val signOutText =
        "This device goes back to local-only; your data stays in the cloud for your other devices."
    override val deleteMyAccount = "Delete my account"
    override val noDevices = "No devices registered yet."
    override val thisDevice = "This device"
    override val windowsPc = "Windows PC"
    override val unknownDevice = "Device"
    /**
     * date is shown as supplied, so lastActive("yesterday") gives "Last active: yesterday".
     */
    override fun lastActive(date: String) = "Last active: $date"
    /**
     * Same text as signOut and signOutTitle, so all three read "Sign out" in English.
     */
    override val disconnect = "Sign out"

    // -- Authentication errors --
    override val accountCreatedConfirmEmail =
        "Account created. Check your email to confirm your address before signing in."
    override val authInvalidCredentials = "Invalid email or password."
    override val authEmailAlreadyRegistered = "An account already exists with this email."
    override val authWeakPassword = "Password too weak (at least 6 characters)."
    override val authEmailConfirmationRequired = "Confirm your email before signing in."
    override val authNetworkUnavailable = "Couldn't reach the server. Check your connection."
    override val authAccountDisabled = "This account has been deactivated."
    override val devicesLoadFailed = "Couldn't load devices."
    override val devicesRevokeFailed = "Couldn't sign this device out."

    // -- IPTV sources panel --
    override val sourcesTitle = "IPTV sources"
    override val sourcesText = "You can save several sources; only one is active at a time."
    /**
     * Three literals concatenated with "+". Each piece ends in a space so the words stay separated
     * once joined.
     */
    override val userAgentText =
        "Sent instead of the default User-Agent on requests to your IPTV server " +
            "(API and video streams). Useful if your provider requires a specific " +
            "client to allow connections. Leave empty to use the default behavior."
    /**
     * Sample value for the header field only. It is not applied as a default; the help text above
     * says an empty field keeps the default behavior.
     */
    override val userAgentPlaceholder = "E.g. VLC/3.0.20 LibVLC/3.0.20"
    override val activate = "Activate"
    override val testInProgress = "Testing…"
    override val testHostUnreachable = "Host unreachable"
    override val testInvalidCredentials = "Invalid credentials"
    override val testMalformedResponse = "Unexpected server response"
    override val testSubscriptionExpired = "Subscription expired"
    override val testPlaylistUnreachable = "Playlist unreachable"
    override val testPlaylistInvalid = "Invalid M3U playlist"
    /**
     * The email is inserted unchanged into the first sentence, and the second sentence follows it.
     */
    override fun signedInWithoutSource(email: String) =
        "Signed in as $email. There's no IPTV source on this account yet: add one."

    // -- Language setting --
    override val languageTitle = "Language"
    override val languageText = "Language of the app's interface."
    /**
     * The automatic option is described as following the system language. The selection logic
     * itself does not live in this object.
     */
    override val languageAutomatic = "Automatic (system language)"

    // -- Content languages (catalog) --
    override val contentLanguageNames: Map<String, String> = mapOf(
        "Français" to "French",
        "Anglais" to "English",
        "Espagnol" to "Spanish",
        "Allemand" to "German",
        "Italien" to "Italian",
        "Portugais" to "Portuguese",
        "Arabe" to "Arabic",
        "Turc" to "Turkish",
        "Néerlandais" to "Dutch",
        "Russe" to "Russian",
        "MULTI" to "Multi",
    )

    // -- Playback error detail --
    override fun playbackFailedDetail(detail: String) = "Playback failed: $detail"
}
