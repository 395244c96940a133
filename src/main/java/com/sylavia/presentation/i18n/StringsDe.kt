/*
 * Supplies the German text for every user-facing label, message and hint through the Strings
 * contract, as one singleton object. Fixed texts are plain constant properties, created once when
 * the object is first accessed. Texts that embed runtime values are functions that build a new
 * string from their arguments on each call, with no state kept between calls. The values cover
 * navigation, catalog loading, playback, source setup, accounts, PRO subscription, QR sign-in,
 * updates and profiles, and the file ends with a map translating content language labels. Nothing
 * here formats dates, prices or numbers, so callers must pass those already formatted.
 */
package com.sylavia.presentation.i18n

/**
 * Deutsche Oberfläche.
 */
object StringsDe : Strings {
    /**
     * Two-letter ISO 639-1 code for German; it is the only value in this object that is an
     * identifier rather than display text.
     */
    override val languageCode = "de"

    override val cancel = "Abbrechen"
    override val save = "Speichern"
    override val delete = "Löschen"
    override val add = "Hinzufügen"
    override val retry = "Erneut versuchen"
    override val loading = "Wird geladen…"
    override val or = "oder"
    override val noResults = "Keine Ergebnisse"
    /**
     * Only an exact count of 1 takes the singular; every other value, including 0 and negatives,
     * goes to the plural template, so 0 gives "0 Elemente" and 7 gives "7 Elemente".
     */
    override fun itemCount(count: Int): String = if (count == 1) "1 Element" else "$count Elemente"
    override val none = "Keine"
    override val unknownError = "Unbekannter Fehler."

    override val liveTv = "TV-Sender"
    override val movies = "Filme"
    override val series = "Serien"
    override val channels = "Sender"
    override val allChannels = "Alle Sender"
    override val allMovies = "Alle Filme"
    override val allSeries = "Alle Serien"
    override val favorites = "Favoriten"
    /**
     * Section labels for the browsing screens; several pairs share a word across keys, but each
     * key is kept separate so other languages can word them differently.
     */
    override val continueWatching = "Weiterschauen"
    override val watchLater = "Später ansehen"
    override val moreTab = "Mehr"
    override val library = "Bibliothek"
    override val category = "Kategorie"
    override val categories = "Kategorien"
    override val catalogHome = "Startseite"
    override val search = "Suche"
    override val close = "Schließen"
    override val settings = "Einstellungen"
    override val account = "Konto"
    override val manageAccount = "Konto verwalten"
    override val switchProfile = "Profil wechseln"
    override val signOut = "Abmelden"
    /**
     * The product name is written literally here and in many later strings, so renaming it means
     * editing every occurrence by hand.
     */
    override val useZoltAccount = "Zolt-Konto verwenden"
    override val localProfile = "Lokales Profil"
    override val syncing = "Synchronisierung…"
    override val connectedAccount = "Angemeldetes Konto"

    override val allLanguages = "Alle Sprachen"
    override val searchChannel = "Sender suchen…"
    override val searchMovie = "Film suchen…"
    override val searchSeries = "Serie suchen…"
    /**
     * Full-sentence prompt, as opposed to the three short "… suchen…" field placeholders above it,
     * which end in an ellipsis.
     */
    override val searchEverything = "Nach einem Sender, Film oder einer Serie suchen"

    /**
     * Empty-state texts come in title/text pairs per list, one pair each for favorites, watch
     * later and continue watching.
     */
    override val emptyFavoritesTitle = "Keine Favoriten"
    override val emptyFavoritesText = "Füge Sender, Filme oder Serien zu deinen Favoriten hinzu, um sie hier wiederzufinden."
    override val emptyWatchLaterTitle = "Nichts für später"
    override val emptyWatchLaterText = "Füge Filme oder Serien über ihre Detailseite hinzu, um sie hier wiederzufinden."
    override val emptyContinueTitle = "Nichts angefangen"
    override val emptyContinueText = "Filme und Folgen, die du zu schauen beginnst, erscheinen hier."

    override val refreshingCatalog = "Katalog wird aktualisiert…"
    override val loadingCatalog = "Katalog wird geladen…"
    override val loadingCatalogDefault = "Sender, Filme und Serien"
    /**
     * Stage labels for catalog loading; each is a plain noun phrase with no trailing ellipsis,
     * unlike the headline loading texts just above.
     */
    override val stageReadingCache = "Cache wird gelesen"
    override val stageConnecting = "Verbindung zum Server"
    override val stageDownloadingPlaylist = "Playlist wird heruntergeladen"
    override val stageCategories = "Kategorien"
    override val stagePreparingCatalog = "Katalog wird vorbereitet"
    override val stageFinalizing = "Wird abgeschlossen"
    override val loadingMayTakeMinutes = "Ein großer Katalog kann mehrere Minuten zum Laden brauchen."
    override val catalogRefreshFailed = "Die Playlist konnte nicht aktualisiert werden."
    override val recentlyAddedMovies = "Neu hinzugefügt"
    /**
     * Same wording as recentlyAddedMovies, and topRatedSeries likewise repeats topRatedMovies; the
     * movie and series rows keep separate keys even though German uses one phrase for both.
     */
    override val recentlyAddedSeries = "Neu hinzugefügt"
    override val trendingNow = "Gerade angesagt"
    override val topRatedMovies = "Am besten bewertet"
    override val topRatedSeries = "Am besten bewertet"
    override val seeAllMovies = "Alle Filme ansehen"
    override val seeAllSeries = "Alle Serien ansehen"
    override val seeAll = "Alle ansehen"
    override val noProgram = "Kein Programm"
    /**
     * Prefixes the given programme title with "Danach: ", e.g. "Nachrichten" becomes "Danach:
     * Nachrichten"; the title is inserted unchanged.
     */
    override fun nextProgram(title: String) = "Danach: $title"
    override val resume = "Fortsetzen"
    override val start = "Abspielen"
    /**
     * start and play share the same German word, while resume uses a distinct one for continuing
     * from a saved position.
     */
    override val play = "Abspielen"

    override val inFavorites = "In meinen Favoriten"
    override val addToFavorites = "Zu Favoriten hinzufügen"
    /**
     * Uses German low-high quotation marks around the list name; the same „…“ style recurs
     * wherever a list or menu name is quoted.
     */
    override val inWatchLater = "In „Später ansehen“"
    override val removeFromFavorites = "Aus Favoriten entfernen"
    override val addToWatchLater = "Zu „Später ansehen“ hinzufügen"
    override val removeFromWatchLater = "Aus „Später ansehen“ entfernen"
    override val removeFromContinueWatching = "Aus „Weiterschauen“ entfernen"
    override val viewSeries = "Serie ansehen"
    override val directedBy = "Regie"
    override val createdBy = "Idee"
    override val cast = "Besetzung"
    override val videos = "Videos"
    override val youMightAlsoLike = "Das könnte dir auch gefallen"
    override val episodes = "Folgen"
    override val noEpisodes = "Keine Folgen gefunden."
    override val synopsis = "Handlung"
    override val genres = "Genres"
    /**
     * Both this and qualityCount place the number before a fixed plural noun for every value, e.g.
     * 3 gives "3 Versionen" and 2 gives "2 Qualitäten".
     */
    override fun versionCount(count: Int) = "$count Versionen"
    override fun qualityCount(count: Int) = "$count Qualitäten"
    /**
     * The time argument is inserted verbatim, so it must already be formatted by the caller, e.g.
     * "12:34" yields "Fortsetzen bei 12:34".
     */
    override fun resumeAt(time: String) = "Fortsetzen bei $time"
    override val originalVersion = "Originalfassung"
    override fun season(number: Int) = "Staffel $number"
    override val episodeShort = "Folge"

    override val movieLoadFailed = "Die Filmdetails konnten nicht geladen werden."
    override val seriesUnavailableForAccount = "Seriendetails sind für diesen Kontotyp nicht verfügbar."
    override val seriesLoadFailed = "Die Seriendetails konnten nicht geladen werden."
    override fun audioMenu(track: String) = "Audio: $track"
    override fun subtitlesMenu(track: String) = "Untertitel: $track"
    /**
     * Menu labels follow one "Label: value" pattern; the value for aspectMenu is expected to be
     * one of the aspect texts below, though any string is accepted.
     */
    override fun aspectMenu(mode: String) = "Bild: $mode"
    override val aspectAuto = "Auto"
    override val aspectFill = "Bildschirm füllen"
    override val aspectStretch = "Strecken"
    override fun qualityMenu(label: String) = "Qualität: $label"
    override val qualityDefault = "Standard"
    override val qualityBackup = "Ersatz"
    /**
     * Argument order matters: from is the unavailable quality and comes first, so ("1080p",
     * "720p") gives "1080p nicht verfügbar, Wechsel zu 720p".
     */
    override fun qualityFallbackNotice(from: String, to: String) = "$from nicht verfügbar, Wechsel zu $to"
    override val playerOptions = "Wiedergabeoptionen"
    override val playbackSpeed = "Geschwindigkeit"
    override val playbackFailed = "Der Stream konnte nicht abgespielt werden."
    /**
     * Wraps a caller-supplied detail after a fixed prefix; the detail text is not translated here.
     */
    override fun playbackFailedDetail(detail: String) = "Wiedergabe fehlgeschlagen: $detail"
    override val streamTimeout = "Der Stream hat nicht rechtzeitig geantwortet."
    /**
     * Built from concatenated literals; each piece except the last must end with a space,
     * otherwise the sentences would run together at the join.
     */
    override val tooManyConnections =
        "Verbindung vom Server abgelehnt (Limit gleichzeitiger Bildschirme erreicht). " +
            "Schließe andere Player und versuche es in ein paar Sekunden erneut."
    /**
     * Three concatenated pieces forming one message; the trailing spaces at the end of the first
     * two pieces keep the words separated.
     */
    override val cannotOpenStream =
        "Der Stream konnte nicht geöffnet werden. Häufige Ursache: ein Limit " +
            "gleichzeitiger Bildschirme oder ein vorübergehend nicht verfügbarer " +
            "Stream. Versuche es in ein paar Sekunden erneut."

    override val editSource = "Quelle bearbeiten"
    override val addSource = "Quelle hinzufügen"
    override val sourceNameOptional = "Name der Quelle (optional)"
    override val xtreamCodes = "Xtream Codes"
    override val m3uPlaylist = "M3U-Playlist"
    /**
     * The example host format repeats the one in loginInvalidHost, so a change to either should be
     * mirrored in the other.
     */
    override val hostPlaceholder = "Host (z. B. http://meinserver.de:8080)"
    override val m3uUrlPlaceholder = "https://beispiel.de/playlist.m3u8"
    override val username = "Benutzername"
    override val password = "Passwort"
    override val signIn = "Anmelden"
    /**
     * Embeds the email address unchanged into a two-sentence message telling the user the
     * signed-in account has no source yet.
     */
    override fun signedInWithoutSource(email: String) =
        "Angemeldet als $email. Dieses Konto hat noch keine IPTV-Quelle: Füge eine hinzu."
    override val signInWithZoltAccount = "Mit einem Zolt-Konto anmelden"

    override val updateReadyTitle = "Update bereit"
    /**
     * The version is inserted as given, e.g. "2.1.0" yields "Version 2.1.0 wurde
     * heruntergeladen…"; the two literal pieces rely on the trailing space before the joining
     * plus.
     */
    override fun updateReadyText(version: String) =
        "Version $version wurde heruntergeladen. Starte Zolt Player neu, um sie zu installieren, " +
            "oder sie wird beim nächsten Schließen der App installiert."
    override val restartToUpdate = "Neu starten"
    override val later = "Später"

    override val proTitle = "Zolt PRO"
    override val proUpgradeTitle = "Wechsle zu Zolt PRO"
    override val proUpgradeSubtitle = "Nutze Zolt ohne Grenzen, auf all deinen Bildschirmen."
    /**
     * The limits in these reason texts, and the 100 in proBenefitLists, favoritesFull and
     * watchLaterFull, are literal text and do not follow any constant, so a changed limit needs a
     * matching edit here.
     */
    override val proReasonFavorites = "Du hast das Limit von 5 Favoriten der kostenlosen Version erreicht."
    override val proReasonWatchLater = "Du hast das Limit von 5 Titeln in „Später ansehen“ der kostenlosen Version erreicht."
    override val proReasonSources = "Die kostenlose Version ist auf eine IPTV-Quelle begrenzt."
    override val proReasonProfiles = "Die kostenlose Version ist auf ein Profil begrenzt."
    override val proBenefitSync = "Synchronisierung zwischen all deinen Geräten"
    override val proBenefitProgress = "Wiedergabe fortsetzen und Fortschritt speichern"
    override val proBenefitLists = "Bis zu 100 Favoriten und 100 Titel zum späteren Ansehen"
    override val proBenefitSources = "Mehrere IPTV-Quellen"
    override val proBenefitProfiles = "Mehrere Profile"
    override val proPlanMonthly = "Monatlich"
    override val proPlanYearly = "Jährlich"
    override val proPlanLifetime = "Lebenslang"
    override val proPerMonth = "pro Monat"
    override val proPerYear = "pro Jahr"
    override val proOneTime = "Einmalzahlung"
    /**
     * The seven-day trial length is likewise literal text in both the long and short forms.
     */
    override val proTrial = "7 Tage kostenlos testen"
    override val proTrialShort = "7 Tage gratis"
    override val proComingSoon = "Zahlung bald verfügbar"
    override val proStartTrial = "Kostenlos testen"
    override val proBuy = "Kaufen"
    override val proWaitingForPayment = "Warte auf die Zahlung … Schließe sie in deinem Browser ab."
    override val proPaymentSuccess = "Danke! Zolt PRO ist aktiv."
    override val proReopenPayment = "Zahlungsseite erneut öffnen"
    override val proRenewalNotice = "Verlängert sich automatisch, jederzeit kündbar."
    override val proOneTimeNotice = "Einmalige Zahlung, keine Verlängerung."
    override val proTermsAccept = "Mit dem Fortfahren akzeptierst du die AGB."
    override val proSubscribe = "Abonnieren"
    override val proCurrentPlan = "Aktueller Tarif"
    /**
     * Shown before a lifetime purchase while another subscription runs; it states the existing
     * plan is canceled at payment without a refund.
     */
    override val proLifetimeUpgradeNotice =
        "Dein aktuelles Abo wird bei der Zahlung gekündigt, ohne Erstattung des laufenden Zeitraums."
    override val proCheckoutNetwork =
        "Verbindung nicht möglich. Prüfe dein Netzwerk und versuche es erneut."
    override val proCheckoutFailed =
        "Die Zahlungsseite konnte nicht geöffnet werden. Versuche es gleich noch einmal."
    override val proAlreadyPro = "Dein Konto ist bereits PRO."
    override val proNeedsAccount = "Für PRO ist ein Zolt-Konto erforderlich."
    override val listFullTitle = "Liste voll"
    override val favoritesFull = "Du hast 100 Favoriten erreicht. Entferne einige, um weitere hinzuzufügen."
    override val watchLaterFull = "Du hast 100 Titel in „Später ansehen“ erreicht. Entferne einige, um weitere hinzuzufügen."
    override val proStatusFree = "Kostenlose Version"
    override val proStatusLifetime = "PRO lebenslang"
    /**
     * The three status functions differ only in fixed wording around the same date; proStatusTrial
     * produces exactly the same text as subscriptionTrialUntil below.
     */
    override fun proStatusUntil(date: String) = "PRO bis $date"
    override fun proStatusTrial(date: String) = "Kostenlose Testphase bis $date"
    override fun proStatusCanceled(date: String) = "PRO bis $date (gekündigt)"
    override val proRefresh = "Aktualisieren"
    override val proUpgrade = "Zu PRO wechseln"

    override val proCardText =
        "Synchronisierung zwischen Geräten, Wiedergabe fortsetzen, größere " +
            "Listen, mehrere Quellen und Profile."

    override val subscriptionTypeLabel = "Abo-Typ"
    override val subscriptionPeriodLabel = "Zeitraum"
    override val subscriptionTypeClassic = "Klassisch"
    override val proPlanGift = "Geschenkt"
    /**
     * Wraps a plan name in "PRO (…)", e.g. passing proPlanYearly gives "PRO (Jährlich)".
     */
    override fun subscriptionTypePro(plan: String) = "PRO ($plan)"
    override fun subscriptionTrialUntil(date: String) = "Kostenlose Testphase bis $date"
    /**
     * Date comes first and price second, e.g. ("1. März", "9,99 €") gives "Verlängerung am 1. März
     * (9,99 €)"; both must be preformatted.
     */
    override fun subscriptionRenewal(date: String, price: String) =
        "Verlängerung am $date ($price)"
    override fun subscriptionAccessUntil(date: String) = "Zugang bis $date"
    override val subscriptionCancelTrial = "Testphase beenden"
    override val subscriptionCancel = "Abo kündigen"
    override val subscriptionChangePlan = "Formel ändern"
    override val subscriptionPortalFailed =
        "Die Verwaltungsseite konnte nicht geöffnet werden. Versuche es gleich noch einmal."

    /**
     * Title and button share identical wording but remain separate keys.
     */
    override val qrTitle = "Mit QR-Code anmelden"
    override val qrSignInButton = "Mit QR-Code anmelden"
    override val qrScanButton = "QR-Code scannen"
    override val qrScanHint = "Richte die Kamera auf den QR-Code auf deinem Fernseher oder Computer."
    override val qrWaitingForApproval = "Warte auf die Bestätigung auf dem anderen Gerät …"
    override val qrFailureNotZolt = "Das ist kein Zolt-QR-Code."

    override val qrConnectDeviceButton = "Telefon verbinden"
    /**
     * Two hint variants for the same QR screen: the requester text tells the phone to sign in and
     * accept, the approver text tells the user to scan from the phone app.
     */
    override val qrShowHintRequester =
        "Scanne diesen Code mit der Kamera deines Telefons, melde dich bei " +
            "deinem Zolt-Konto an und akzeptiere die Anfrage."
    override val qrShowHintApprover =
        "Öffne auf deinem Telefon Zolt IPTV Player, wähle „QR-Code scannen“ und " +
            "scanne diesen Code, um dich mit deinem Konto anzumelden."
    override val qrSigningIn = "Anmeldung …"
    /**
     * Puts the device name in German quotes inside a question, e.g. "Wohnzimmer-TV" gives
     * "„Wohnzimmer-TV“ die Anmeldung erlauben?".
     */
    override fun qrConfirmTitle(device: String) = "„$device“ die Anmeldung erlauben?"
    override val qrConfirmMessage =
        "Dieses Gerät erhält Zugriff auf dein Zolt-Konto. Erlaube dies nur, wenn " +
            "du diese Anfrage gerade gestartet hast."
    override val qrAllow = "Erlauben"
    override val qrDeny = "Ablehnen"
    override val qrApprovedMessage = "Anmeldung erlaubt."
    override val qrSignedInMessage = "Du bist angemeldet."
    override val qrDeniedMessage = "Anmeldung abgelehnt."
    override val qrExpiredMessage = "Der QR-Code ist abgelaufen."
    override val qrNewCode = "Neuer QR-Code"
    override val qrFailureNetwork = "Anmeldung nicht möglich. Prüfe dein Netzwerk und versuche es erneut."
    /**
     * QR failure messages each map to one distinct outcome, ranging from network trouble to a
     * device that is already signed in.
     */
    override val qrFailureMustSignIn = "Melde dich zuerst auf diesem Gerät in deinem Zolt-Konto an, um diese Anmeldung zu erlauben."
    override val qrFailureSession = "Deine Sitzung konnte nicht überprüft werden. Versuche es gleich noch einmal."
    override val qrFailureAlreadySignedIn = "Dieses Gerät ist bereits angemeldet. Melde dich ab, um diesen QR-Code zu verwenden."
    override val qrFailureInvalid = "Dieser QR-Code ist nicht mehr gültig."
    override val qrFailureServer = "Es ist ein Fehler aufgetreten. Versuche es erneut."
    override val ok = "OK"

    override val updatesTitle = "Updates"
    override val updatesText =
        "Installierte Version und Installation neuer Zolt Player-Versionen."
    override val autoUpdateToggle = "Updates automatisch installieren"
    /**
     * Produces "Version " followed by the given version string exactly as passed.
     */
    override fun appVersion(version: String) = "Version $version"
    override val checkForUpdates = "Nach Updates suchen"
    override val updateChecking = "Suche nach Updates…"
    override val updateUpToDate = "Zolt Player ist auf dem neuesten Stand."
    override val updateCheckFailed = "Updates konnten nicht geprüft werden. Versuch es später erneut."
    override val updateAvailableTitle = "Update verfügbar"
    override fun updateAvailableText(version: String) =
        "Zolt Player Version $version ist verfügbar. Möchtest du sie herunterladen?"
    override val downloadUpdate = "Herunterladen"
    override val installUpdate = "Installieren"
    /**
     * TV and phone variants share the first sentence and differ only in which device asks for
     * confirmation, so edits to one usually belong in the other.
     */
    override fun updateReadyTvText(version: String) =
        "Version $version wurde heruntergeladen. Installiere sie jetzt: " +
            "Der Fernseher bittet dich um Bestätigung."
    override fun updateReadyPhoneText(version: String) =
        "Version $version wurde heruntergeladen. Installiere sie jetzt: " +
            "Dein Smartphone bittet dich um Bestätigung."
    /**
     * The settings path is written with arrows as menu steps; it names system menus and is plain
     * text that is not checked against the device.
     */
    override val updateInstallPermission = "Erlaube Zolt in den TV-Einstellungen, Apps zu installieren (Apps → Sicherheit und Einschränkungen → Unbekannte Quellen), und versuch es dann erneut."
    override val updateInstallPermissionPhone = "Erlaube Zolt in den Einstellungen deines Smartphones, Apps zu installieren (Apps → Spezieller App-Zugriff → Unbekannte Apps installieren), und versuch es dann erneut."
    override fun updateDownloading(version: String) =
        "Version $version wird heruntergeladen"

    override val updatingApp = "Zolt Player wird aktualisiert…"
    override val installingUpdate = "Update wird installiert…"
    override val updatesUnavailable = "Updates nicht verfügbar: Die App läuft nicht aus ihrer Installation."
    override val recoveringAccount = "Dein Zolt-Konto wird wiederhergestellt…"
    override val syncingAccount = "Konto wird synchronisiert…"
    override val loginMissingFields = "Bitte fülle alle Felder aus."
    /**
     * Validation and connection errors shown at source login; the Xtream and M3U messages split by
     * source type.
     */
    override val loginInvalidHost = "Ungültiger Host. Erwartetes Format: http://meinserver.de:8080"
    override val loginInvalidM3UUrl = "Ungültiger M3U-Link."
    override val xtreamHostUnreachable = "Der Server ist nicht erreichbar. Prüfe Host und Port."
    override val xtreamInvalidCredentials = "Ungültige Zugangsdaten."
    override val xtreamMalformedResponse = "Unerwartete Antwort des Servers."
    override val xtreamSubscriptionExpired = "Dieses Abonnement ist abgelaufen."
    override val m3uUnreachable = "Die Playlist konnte nicht abgerufen werden. Prüfe den Link."
    override val m3uMalformed = "Dieser Link enthält keine gültige M3U-Playlist."

    override val editProfile = "Profil bearbeiten"
    override val newProfile = "Neues Profil"
    /**
     * Two concatenated pieces; the first ends with a space so the sentence joins correctly.
     */
    override val profileExplanation =
        "Jedes Profil hat eigene Favoriten, eine eigene „Später ansehen“-Liste " +
            "und einen eigenen Wiedergabefortschritt, unabhängig von den anderen Profilen des Kontos."
    override val profileName = "Profilname"
    /**
     * The age limit appears only in this label; child and childProfileName below use the word
     * "Kind" without it.
     */
    override val childProfile = "Kinderprofil (unter 18)"
    override val createProfile = "Profil erstellen"
    override val deleteProfileConfirm =
        "Dieses Profil löschen? Favoriten, Liste und Fortschritt gehen endgültig verloren."
    override val deleteThisProfile = "Dieses Profil löschen"
    override val child = "Kind"
    /**
     * Appends a fixed German suffix to the given name, e.g. "Lea" becomes "Lea (Kind)".
     */
    override fun childProfileName(name: String) = "$name (Kind)"

    override val zoltAccount = "Zolt-Konto"
    override val createAccountTab = "Konto erstellen"
    override val email = "E-Mail"
    /**
     * States a minimum of six characters as text; authWeakPassword repeats the same number and
     * should stay consistent with it.
     */
    override val passwordMinLength = "Passwort (mindestens 6 Zeichen)"
    override val confirmPassword = "Passwort bestätigen"
    override val createTheAccount = "Konto erstellen"
    /**
     * Three concatenated pieces; the first two end in a space so the sentences and list items stay
     * separated.
     */
    override val accountOptionalNote =
        "Optional: Ohne Konto bleibt alles nur auf diesem Gerät gespeichert. " +
            "Mit Anmeldung werden Quellen, Favoriten, „Später ansehen“ und " +
            "Fortschritt zwischen mehreren Geräten synchronisiert."
    override val passwordsDontMatch = "Die Passwörter stimmen nicht überein."
    override val syncInProgress = "Synchronisierung läuft…"
    override val syncDescription =
        "Quellen, Favoriten, „Später ansehen“ und Fortschritt werden zwischen deinen Geräten synchronisiert."
    override val manageAccountTitle = "Mein Konto verwalten"
    override val manageAccountText =
        "Passwort, E-Mail-Adresse, Rechnungen und Kontolöschung verwaltest du in deinem Online-Kontobereich."
    override val accountSecurityLink = "Passwort und E-Mail-Adresse"
    override val accountBillingLink = "Abo & Rechnungen"
    override val devicesTitle = "Geräte"
    /**
     * Two pieces joined with a trailing space in the first; the text promises an immediate or
     * near-immediate sign-out.
     */
    override val devicesText =
        "Mit diesem Konto verbundene Geräte. Du kannst ein Gerät aus der Ferne " +
            "abmelden; das gilt sofort oder innerhalb weniger Sekunden."
    override val signOutTitle = "Abmelden"
    override val signOutText =
        "Dieses Gerät arbeitet wieder nur lokal; deine Daten bleiben für deine anderen Geräte in der Cloud."
    override val deleteMyAccount = "Mein Konto löschen"
    override val noDevices = "Noch keine Geräte registriert."
    override val thisDevice = "Dieses Gerät"
    override val windowsPc = "Windows-PC"
    override val unknownDevice = "Gerät"
    /**
     * Inserts an already formatted date after the fixed "Zuletzt aktiv: " prefix.
     */
    override fun lastActive(date: String) = "Zuletzt aktiv: $date"
    /**
     * Same word as signOut; one labels signing out this device, the other removing a listed
     * device.
     */
    override val disconnect = "Abmelden"
    override val accountCreatedConfirmEmail =
        "Konto erstellt. Bestätige deine E-Mail-Adresse, bevor du dich anmeldest."
    override val authInvalidCredentials = "E-Mail oder Passwort ungültig."
    override val authEmailAlreadyRegistered = "Mit dieser E-Mail-Adresse existiert bereits ein Konto."
    override val authWeakPassword = "Passwort zu schwach (mindestens 6 Zeichen)."
    override val authEmailConfirmationRequired = "Bestätige deine E-Mail-Adresse, bevor du dich anmeldest."
    override val authNetworkUnavailable = "Der Server ist nicht erreichbar. Prüfe deine Verbindung."
    override val authAccountDisabled = "Dieses Konto wurde deaktiviert."
    override val devicesLoadFailed = "Die Geräte konnten nicht geladen werden."
    override val devicesRevokeFailed = "Dieses Gerät konnte nicht abgemeldet werden."

    override val sourcesTitle = "IPTV-Quellen"
    override val sourcesText = "Du kannst mehrere Quellen speichern; aktiv ist immer nur eine."
    /**
     * Three concatenated pieces each ending in a space except the last; the text says an empty
     * field keeps the default behaviour.
     */
    override val userAgentText =
        "Wird statt des Standard-User-Agents bei Anfragen an deinen IPTV-Server " +
            "gesendet (API und Videostreams). Nützlich, wenn dein Anbieter einen " +
            "bestimmten Client verlangt. Leer lassen, um das Standardverhalten zu nutzen."
    /**
     * A sample value for the placeholder only, not a default that is sent anywhere from here.
     */
    override val userAgentPlaceholder = "Z. B. VLC/3.0.20 LibVLC/3.0.20"
    override val activate = "Aktivieren"
    override val testInProgress = "Test läuft…"
    override val testHostUnreachable = "Host nicht erreichbar"
    override val testInvalidCredentials = "Ungültige Zugangsdaten"
    override val testMalformedResponse = "Unerwartete Serverantwort"
    override val testSubscriptionExpired = "Abonnement abgelaufen"
    override val testPlaylistUnreachable = "Playlist nicht erreichbar"
    override val testPlaylistInvalid = "Ungültige M3U-Playlist"
    /**
     * Takes the count as a preformatted string and always uses the plural noun, e.g. "1200" gives
     * "1200 Elemente".
     */
    override fun testResultM3U(items: String) = "$items Elemente"
    /**
     * Argument order is channels, movies, series, matching the order of the labels, e.g. ("50",
     * "300", "20") gives "50 Sender · 300 Filme · 20 Serien".
     */
    override fun testResultXtream(channels: String, movies: String, series: String) =
        "$channels Sender · $movies Filme · $series Serien"

    override val languageTitle = "Sprache"
    override val languageText = "Sprache der App-Oberfläche."
    override val languageAutomatic = "Automatisch (Systemsprache)"
    /**
     * Maps French language labels, plus the token "MULTI", to German display names; lookups match
     * keys exactly and case-sensitively, so a label not listed here gets no entry. mapOf keeps the
     * listed order when iterated.
     */
    override val contentLanguageNames = mapOf(
        "Français" to "Französisch",
        "Anglais" to "Englisch",
        "Espagnol" to "Spanisch",
        "Allemand" to "Deutsch",
        "Italien" to "Italienisch",
        "Portugais" to "Portugiesisch",
        "Arabe" to "Arabisch",
        "Turc" to "Türkisch",
        "Néerlandais" to "Niederländisch",
        "Russe" to "Russisch",
        "MULTI" to "Multi",
    )
}
