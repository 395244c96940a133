/*
 * Supplies the Italian wording for the user-facing text declared by the Strings interface. It does
 * this as one stateless object: most members are constant strings, and a few functions build a
 * sentence by placing the values they are given into a fixed Italian template. Nothing is stored
 * or changed between calls, so the members can be read in any order and from any thread. The
 * contentLanguageNames map at the end turns language labels written in French, plus a MULTI tag,
 * into Italian display names.
 */
package com.sylavia.presentation.i18n

/**
 * Being a Kotlin object, exactly one instance exists, created on first access. Every member
 * overrides a member of Strings, so the type of each value and the parameters of each function
 * must keep matching that interface when text is edited.
 */
object StringsIt : Strings {

    /**
     * "it" is the ISO 639-1 code for Italian, the language of every string in this object.
     */
    override val languageCode = "it"

    override val cancel = "Annulla"
    override val save = "Salva"
    override val delete = "Elimina"
    override val add = "Aggiungi"
    override val retry = "Riprova"
    /**
     * The trailing ellipsis is the single character U+2026, not three periods. The other
     * in-progress texts here use the same character, so edits should keep it for consistency.
     */
    override val loading = "Caricamento…"
    override val or = "oppure"
    override val noResults = "Nessun risultato"
    override val none = "Nessuno"
    override val unknownError = "Errore sconosciuto."

    override val liveTv = "Canali TV"
    override val movies = "Film"
    override val series = "Serie"
    override val channels = "Canali"
    override val allChannels = "Tutti i canali"
    override val allMovies = "Tutti i film"
    override val allSeries = "Tutte le serie"
    override val favorites = "Preferiti"
    override val continueWatching = "Continua a guardare"
    override val watchLater = "Guarda più tardi"
    override val moreTab = "Altro"
    override val library = "Libreria"
    override val category = "Categoria"
    override val categories = "Categorie"
    override val catalogHome = "Home"
    override val search = "Cerca"
    override val close = "Chiudi"
    override val settings = "Impostazioni"
    override val account = "Account"
    override val manageAccount = "Gestisci account"
    override val switchProfile = "Cambia profilo"
    override val signOut = "Esci"
    override val useZoltAccount = "Usa un account Zolt"
    override val localProfile = "Profilo locale"
    override val syncing = "Sincronizzazione…"
    /**
     * This is the only count here that picks a singular form. A count of exactly 1 returns the
     * fixed text "1 elemento". Any other value, including 0 or a negative number, falls to the
     * plural template, e.g. 0 gives "0 elementi" and 12 gives "12 elementi".
     */
    override fun itemCount(count: Int): String = if (count == 1) "1 elemento" else "$count elementi"
    override val connectedAccount = "Account connesso"
    override val allLanguages = "Tutte le lingue"
    override val searchChannel = "Cerca un canale…"
    override val searchMovie = "Cerca un film…"
    override val searchSeries = "Cerca una serie…"
    override val searchEverything = "Cerca un canale TV, un film o una serie"
    /**
     * The title is inserted verbatim after the colon and space. For example, "Telegiornale" gives
     * "A seguire: Telegiornale", and an empty title leaves just "A seguire: ".
     */
    override fun nextProgram(title: String) = "A seguire: $title"

    override val emptyFavoritesTitle = "Nessun preferito"
    override val emptyFavoritesText = "Aggiungi canali, film o serie ai preferiti per ritrovarli qui."
    override val emptyWatchLaterTitle = "Niente da guardare più tardi"
    override val emptyWatchLaterText = "Aggiungi film o serie dalla loro scheda per ritrovarli qui."
    override val emptyContinueTitle = "Niente in corso"
    override val emptyContinueText = "I film e gli episodi che inizi a guardare appariranno qui."

    override val refreshingCatalog = "Aggiornamento del catalogo…"
    override val loadingCatalog = "Caricamento del catalogo…"
    override val loadingCatalogDefault = "Canali, film e serie"
    /**
     * The stage labels are short noun phrases with no trailing ellipsis, unlike loadingCatalog and
     * refreshingCatalog.
     */
    override val stageReadingCache = "Lettura della cache"
    override val stageConnecting = "Connessione al server"
    override val stageDownloadingPlaylist = "Download della playlist"
    override val stageCategories = "Categorie"
    override val stagePreparingCatalog = "Preparazione del catalogo"
    override val stageFinalizing = "Completamento"
    override val loadingMayTakeMinutes = "Un catalogo grande può richiedere diversi minuti per il caricamento."
    override val catalogRefreshFailed = "Impossibile aggiornare la playlist."

    override val recentlyAddedMovies = "Aggiunti di recente"
    /**
     * Movies and series take different Italian genders, so the wording differs: "Aggiunti" agrees
     * with the masculine "film" and "Aggiunte" with the feminine "serie". The same split applies
     * to the top-rated and see-all pairs below.
     */
    override val recentlyAddedSeries = "Aggiunte di recente"
    override val trendingNow = "Di tendenza"
    override val topRatedMovies = "I più votati"
    override val topRatedSeries = "Le più votate"
    override val seeAllMovies = "Vedi tutti i film"
    override val seeAllSeries = "Vedi tutte le serie"
    override val seeAll = "Vedi tutti"

    override val noProgram = "Nessun programma"
    /**
     * The count becomes its decimal text in front of the noun, e.g. 3 gives "3 versioni".
     */
    override fun versionCount(count: Int) = "$count versioni"
    /**
     * "qualità" has the same form in singular and plural, so one template covers every count, e.g.
     * 1 gives "1 qualità" and 4 gives "4 qualità".
     */
    override fun qualityCount(count: Int) = "$count qualità"
    override val resume = "Riprendi"
    /**
     * The time arrives already formatted by the caller and is appended unchanged, e.g. "12:30"
     * gives "Riprendi da 12:30".
     */
    override fun resumeAt(time: String) = "Riprendi da $time"
    override val start = "Inizia"
    override val play = "Riproduci"
    override val inFavorites = "Nei miei preferiti"
    override val addToFavorites = "Aggiungi ai preferiti"
    /**
     * The list name is quoted with the guillemets « » wherever the watch-later or
     * continue-watching list is named. The add, remove and hint texts use the same quoting.
     */
    override val inWatchLater = "In «Guarda più tardi»"
    override val removeFromFavorites = "Rimuovi dai preferiti"
    override val addToWatchLater = "Aggiungi a «Guarda più tardi»"
    override val removeFromWatchLater = "Rimuovi da «Guarda più tardi»"
    override val removeFromContinueWatching = "Rimuovi da «Continua a guardare»"
    override val viewSeries = "Vedi la serie"
    override val directedBy = "Regia"
    override val createdBy = "Ideata da"
    override val cast = "Cast"
    override val videos = "Video"
    override val youMightAlsoLike = "Potrebbe piacerti anche"
    override val episodes = "Episodi"
    /**
     * The season number becomes its decimal text, e.g. 2 gives "Stagione 2".
     */
    override fun season(number: Int) = "Stagione $number"
    override val noEpisodes = "Nessun episodio trovato."
    override val synopsis = "Trama"
    override val genres = "Generi"
    override val originalVersion = "Versione originale"
    override val episodeShort = "Ep."
    override val movieLoadFailed = "Impossibile caricare i dettagli del film."
    override val seriesUnavailableForAccount = "Dettagli della serie non disponibili per questo tipo di account."
    override val seriesLoadFailed = "Impossibile caricare i dettagli della serie."

    /**
     * These three are plain labels. When one is passed to aspectMenu, for example aspectFill, the
     * result is "Immagine: Riempi lo schermo".
     */
    override val aspectAuto = "Auto"
    override val aspectFill = "Riempi lo schermo"
    override val aspectStretch = "Allunga"
    override fun audioMenu(track: String) = "Audio: $track"
    override fun subtitlesMenu(track: String) = "Sottotitoli: $track"
    override fun aspectMenu(mode: String) = "Immagine: $mode"
    override val qualityDefault = "Standard"
    override val qualityBackup = "riserva"
    override fun qualityMenu(label: String) = "Qualità: $label"
    /**
     * Both labels are inserted unchanged, first the one that failed, then its replacement. For
     * example, from "1080p" and to "720p" give "1080p non disponibile, passaggio a 720p".
     */
    override fun qualityFallbackNotice(from: String, to: String) = "$from non disponibile, passaggio a $to"
    override val playerOptions = "Opzioni di riproduzione"
    override val playbackSpeed = "Velocità"
    /**
     * The detail text is appended after the colon as received. Nothing is escaped or shortened
     * here.
     */
    override fun playbackFailedDetail(detail: String) = "Riproduzione non riuscita: $detail"
    override val playbackFailed = "La riproduzione dello stream non è riuscita."
    override val streamTimeout = "Lo stream non ha risposto in tempo."
    /**
     * The two fragments are joined with +. The first ends with a space so the two sentences do not
     * run together. Every multi-line string in this object follows the same rule.
     */
    override val tooManyConnections =
        "Connessione rifiutata dal server (raggiunto il limite di schermi simultanei). " +
            "Chiudi gli altri player e riprova tra qualche secondo."
    override val cannotOpenStream =
        "Impossibile aprire lo stream. Spesso è dovuto a un limite di schermi simultanei " +
            "o a uno stream temporaneamente non disponibile. Riprova tra qualche secondo."

    override val editSource = "Modifica la sorgente"
    override val addSource = "Aggiungi una sorgente"
    override val sourceNameOptional = "Nome della sorgente (facoltativo)"
    override val xtreamCodes = "Xtream Codes"
    override val m3uPlaylist = "Playlist M3U"
    override val hostPlaceholder = "Host (es. http://mioserver.it:8080)"
    override val m3uUrlPlaceholder = "https://esempio.it/playlist.m3u8"
    override val username = "Nome utente"
    override val password = "Password"
    override val signIn = "Accedi"
    override val signInWithZoltAccount = "Accedi con un account Zolt"

    override val updateReadyTitle = "Aggiornamento pronto"
    /**
     * The version text is inserted verbatim into the first sentence. The second fragment carries
     * on the same sentence, which is why the first one ends with "verrà " including the trailing
     * space.
     */
    override fun updateReadyText(version: String) =
        "La versione $version è stata scaricata. Riavvia Zolt Player per installarla, oppure verrà " +
            "installata alla prossima chiusura dell'app."
    override val restartToUpdate = "Riavvia"
    override val later = "Più tardi"

    override val proTitle = "Zolt PRO"
    override val proUpgradeTitle = "Passa a Zolt PRO"
    override val proUpgradeSubtitle = "Goditi Zolt senza limiti, su tutti i tuoi schermi."
    /**
     * The limit of 5 is written into the text and is not read from any value. If a limit changes
     * elsewhere, this wording and the similar counts in proReasonWatchLater, proBenefitLists,
     * favoritesFull and watchLaterFull must be edited by hand.
     */
    override val proReasonFavorites =
        "Hai raggiunto il limite di 5 preferiti della versione gratuita."
    override val proReasonWatchLater =
        "Hai raggiunto il limite di 5 titoli «Guarda più tardi» della versione gratuita."
    override val proReasonSources =
        "La versione gratuita è limitata a una sorgente IPTV."
    override val proReasonProfiles =
        "La versione gratuita è limitata a un profilo."
    override val proBenefitSync = "Sincronizzazione tra tutti i tuoi dispositivi"
    override val proBenefitProgress = "Ripresa della riproduzione e salvataggio dei progressi"
    override val proBenefitLists = "Fino a 100 preferiti e 100 titoli da guardare più tardi"
    override val proBenefitSources = "Più sorgenti IPTV"
    override val proBenefitProfiles = "Più profili"
    override val proPlanMonthly = "Mensile"
    override val proPlanYearly = "Annuale"
    override val proPlanLifetime = "A vita"
    override val proPerMonth = "al mese"
    /**
     * The apostrophe in "all'anno" is a plain character inside a double-quoted Kotlin string and
     * needs no escaping. The same holds for the other elided words in this object.
     */
    override val proPerYear = "all'anno"
    override val proOneTime = "pagamento unico"
    override val proTrial = "7 giorni di prova gratuita"
    override val proTrialShort = "7 giorni gratis"
    override val proComingSoon = "Pagamento disponibile a breve"
    override val proStartTrial = "Inizia la prova gratuita"
    override val proBuy = "Acquista"
    override val proWaitingForPayment = "In attesa del pagamento… Completalo nel browser."
    override val proPaymentSuccess = "Grazie! Zolt PRO è attivo."
    override val proReopenPayment = "Riapri la pagina di pagamento"
    override val proRenewalNotice = "Rinnovo automatico, disdici quando vuoi."
    override val proOneTimeNotice = "Pagamento unico, senza rinnovo."
    override val proTermsAccept = "Continuando, accetti le condizioni di vendita."
    override val proSubscribe = "Abbonati"
    override val proCurrentPlan = "Piano attuale"
    override val proLifetimeUpgradeNotice =
        "Il tuo abbonamento attuale verrà disdetto al pagamento, senza rimborso del periodo in corso."
    override val proCheckoutNetwork = "Connessione non riuscita. Controlla la rete e riprova."
    override val proCheckoutFailed = "Impossibile aprire il pagamento. Riprova tra un attimo."
    override val proAlreadyPro = "Il tuo account è già PRO."
    override val proNeedsAccount = "Per passare a PRO serve un account Zolt."
    override val listFullTitle = "Lista piena"
    override val favoritesFull =
        "Hai raggiunto 100 preferiti. Rimuovine alcuni per aggiungerne altri."
    override val watchLaterFull =
        "Hai raggiunto 100 titoli «Guarda più tardi». Rimuovine alcuni per aggiungerne altri."
    /**
     * The date is inserted exactly as the caller formatted it. proStatusCanceled uses the same
     * template and adds "(annullato)" at the end.
     */
    override fun proStatusUntil(date: String) = "PRO fino al $date"
    override fun proStatusTrial(date: String) = "Prova gratuita fino al $date"
    override fun proStatusCanceled(date: String) = "PRO fino al $date (annullato)"
    override val proStatusLifetime = "PRO a vita"
    override val proStatusFree = "Versione gratuita"
    override val proRefresh = "Aggiorna"
    override val proUpgrade = "Passa a PRO"
    override val proCardText =
        "Sincronizzazione tra dispositivi, ripresa della riproduzione, liste più ampie, " +
            "più sorgenti e profili."
    override val subscriptionTypeLabel = "Tipo di abbonamento"
    override val subscriptionPeriodLabel = "Periodo"
    /**
     * The plan name is wrapped in parentheses after "PRO". For example, proPlanYearly gives "PRO
     * (Annuale)".
     */
    override fun subscriptionTypePro(plan: String) = "PRO ($plan)"
    override val subscriptionTypeClassic = "Classico"
    override val proPlanGift = "Omaggio"
    /**
     * For the same date, this returns exactly the same text as proStatusTrial.
     */
    override fun subscriptionTrialUntil(date: String) = "Prova gratuita fino al $date"
    /**
     * The argument order matters: the date goes after "Rinnovo il" and the price goes inside the
     * parentheses. For example, date D and price P give "Rinnovo il D (P)".
     */
    override fun subscriptionRenewal(date: String, price: String) = "Rinnovo il $date ($price)"
    override fun subscriptionAccessUntil(date: String) = "Accesso fino al $date"
    override val subscriptionCancelTrial = "Annulla il periodo di prova"
    override val subscriptionCancel = "Disdici l'abbonamento"
    override val subscriptionChangePlan = "Cambia formula"
    override val subscriptionPortalFailed = "Impossibile aprire la pagina di gestione. Riprova tra un attimo."

    override val qrTitle = "Accesso con codice QR"
    override val qrSignInButton = "Accedi con un codice QR"
    override val qrScanButton = "Scansiona un codice QR"
    override val qrScanHint =
        "Inquadra con la fotocamera il codice QR mostrato sul televisore o sul computer."
    override val qrWaitingForApproval = "In attesa di conferma sull'altro dispositivo…"
    override val qrFailureNotZolt = "Questo non è un codice QR Zolt."
    override val qrConnectDeviceButton = "Collega un telefono"
    override val qrShowHintRequester =
        "Inquadra questo codice con la fotocamera del telefono, accedi al tuo account Zolt e accetta la richiesta."
    /**
     * The quoted option name «Scansiona un codice QR» is the same text as qrScanButton. If the
     * button wording changes, this hint needs the same change.
     */
    override val qrShowHintApprover =
        "Sul telefono, apri Zolt IPTV Player, scegli «Scansiona un codice QR» e inquadra questo codice per accedere al tuo account."

    override val qrSigningIn = "Accesso in corso…"

    /**
     * Two fragments joined with +; the first ends with a space before the second sentence part.
     */
    override val qrConfirmMessage =
        "Questo dispositivo avrà accesso al tuo account Zolt. Consenti solo se hai appena " +
            "avviato questa richiesta."
    override val qrAllow = "Consenti"
    override val qrDeny = "Rifiuta"
    override val qrApprovedMessage = "Accesso consentito."
    override val qrSignedInMessage = "Hai effettuato l'accesso."
    override val qrDeniedMessage = "Accesso rifiutato."
    override val qrExpiredMessage = "Il codice QR è scaduto."
    override val qrNewCode = "Nuovo codice QR"
    override val qrFailureNetwork = "Accesso non riuscito. Controlla la rete e riprova."
    override val qrFailureMustSignIn =
        "Accedi prima al tuo account Zolt su questo dispositivo per consentire questo accesso."
    override val qrFailureSession = "Non è stato possibile verificare la tua sessione. Riprova tra un attimo."
    override val qrFailureAlreadySignedIn =
        "Questo dispositivo ha già effettuato l'accesso. Esci per usare questo codice QR."
    override val qrFailureInvalid = "Questo codice QR non è più valido."

    override val qrFailureServer = "Si è verificato un errore. Riprova."
    override val ok = "OK"

    override val updatesTitle = "Aggiornamenti"
    /**
     * The version text follows "Versione " unchanged, e.g. "2.1" gives "Versione 2.1".
     */
    override fun appVersion(version: String) = "Versione $version"
    override val updatesText =
        "Versione installata e installazione delle nuove versioni di Zolt Player."
    override val autoUpdateToggle = "Installa automaticamente gli aggiornamenti"
    override val checkForUpdates = "Cerca aggiornamenti"
    override val updateChecking = "Ricerca di aggiornamenti…"
    override val updateUpToDate = "Zolt Player è aggiornato."
    override val updateCheckFailed = "Impossibile cercare aggiornamenti. Riprova più tardi."
    override val updateAvailableTitle = "Aggiornamento disponibile"
    override fun updateAvailableText(version: String) =
        "La versione $version di Zolt Player è disponibile. Vuoi scaricarla?"
    override val downloadUpdate = "Scarica"
    override val installUpdate = "Installa"
    /**
     * This text and updateReadyPhoneText differ only in the device noun, "la TV" versus "il
     * telefono". The version is inserted the same way in both.
     */
    override fun updateReadyTvText(version: String) =
        "La versione $version è stata scaricata. Installala ora: la TV ti chiederà di confermare."
    override fun updateReadyPhoneText(version: String) =
        "La versione $version è stata scaricata. Installala ora: il telefono ti chiederà di confermare."
    /**
     * The settings path uses → between menu levels. The phone variant below follows a different
     * path but keeps the same arrow style and the same closing "poi riprova."
     */
    override val updateInstallPermission =
        "Consenti a Zolt di installare app nelle impostazioni della TV (App → Sicurezza e " +
            "limitazioni → Origini sconosciute), poi riprova."
    override val updateInstallPermissionPhone =
        "Consenti a Zolt di installare app nelle impostazioni del telefono (App → Accesso " +
            "speciale app → Installa app sconosciute), poi riprova."
    override fun updateDownloading(version: String) = "Download della versione $version"
    override val updatingApp = "Aggiornamento di Zolt Player…"
    override val installingUpdate = "Installazione dell'aggiornamento…"
    override val updatesUnavailable =
        "Aggiornamenti non disponibili: l'app non è avviata dalla sua installazione."

    override val recoveringAccount = "Recupero del tuo account Zolt…"
    override val syncingAccount = "Sincronizzazione dell'account…"
    /**
     * The e-mail is inserted as given, in the first sentence only.
     */
    override fun signedInWithoutSource(email: String) =
        "Connesso come $email. Questo account non ha ancora sorgenti IPTV: aggiungine una."

    override val loginMissingFields = "Compila tutti i campi."
    /**
     * The sample host matches the one in hostPlaceholder. If one is changed, the other should be
     * changed with it so the error shows the format the field suggests.
     */
    override val loginInvalidHost = "Host non valido. Formato atteso: http://mioserver.it:8080"
    override val loginInvalidM3UUrl = "Link M3U non valido."

    override val xtreamHostUnreachable = "Impossibile raggiungere il server. Controlla host e porta."
    override val xtreamInvalidCredentials = "Credenziali non valide."
    override val xtreamMalformedResponse = "Risposta inattesa dal server."
    override val xtreamSubscriptionExpired = "Questo abbonamento è scaduto."
    override val m3uUnreachable = "Impossibile scaricare la playlist. Controlla il link."
    override val m3uMalformed = "Questo link non contiene una playlist M3U valida."

    override val editProfile = "Modifica il profilo"
    override val newProfile = "Nuovo profilo"
    override val profileExplanation =
        "Ogni profilo ha i propri preferiti, la propria lista «Guarda più tardi» " +
            "e il proprio avanzamento di riproduzione, indipendentemente dagli altri profili dell'account."
    override val profileName = "Nome del profilo"
    override val childProfile = "Profilo bambino (under 18)"
    override val createProfile = "Crea il profilo"
    override val deleteProfileConfirm =
        "Eliminare questo profilo? Preferiti, lista e avanzamento andranno persi definitivamente."
    override val deleteThisProfile = "Elimina questo profilo"
    /**
     * The name is kept as given and followed by the fixed suffix, e.g. X gives "X (bambino)".
     */
    override fun childProfileName(name: String) = "$name (bambino)"
    override val child = "Bambino"

    override val zoltAccount = "Account Zolt"
    override val createAccountTab = "Crea un account"
    /**
     * The date is appended after the colon as the caller formatted it.
     */
    override fun lastActive(date: String) = "Ultima attività: $date"
    override val email = "E-mail"
    /**
     * The minimum of 6 characters appears here and again in authWeakPassword. Both are literal
     * text and have to be kept in step by hand.
     */
    override val passwordMinLength = "Password (almeno 6 caratteri)"
    override val confirmPassword = "Conferma la password"
    override val createTheAccount = "Crea l'account"
    override val accountOptionalNote =
        "Facoltativo: senza account tutto resta salvato solo su questo dispositivo. " +
            "Accedendo puoi sincronizzare sorgenti, preferiti, guarda più tardi e avanzamento tra più dispositivi."
    override val passwordsDontMatch = "Le password non coincidono."
    override val syncInProgress = "Sincronizzazione in corso…"
    override val syncDescription =
        "Sorgenti, preferiti, guarda più tardi e avanzamento si sincronizzano tra i tuoi dispositivi."

    override val manageAccountTitle = "Gestisci il mio account"
    override val manageAccountText =
        "Password, indirizzo e-mail, fatture ed eliminazione dell'account si gestiscono " +
            "nel tuo spazio account online."
    override val accountSecurityLink = "Password e indirizzo e-mail"
    override val accountBillingLink = "Abbonamento e fatture"
    override val devicesTitle = "Dispositivi"
    override val devicesText =
        "Dispositivi connessi a questo account. Puoi disconnetterne uno a distanza; " +
            "la disconnessione è immediata o avviene in pochi secondi."
    override val signOutTitle = "Disconnessione"
    override val signOutText =
        "Questo dispositivo torna a funzionare solo in locale; i tuoi dati restano nel cloud " +
            "per gli altri dispositivi."
    override val deleteMyAccount = "Elimina il mio account"
    /**
     * The count arrives as already formatted text and is placed before the plural noun. Unlike
     * itemCount, no numeric value is examined here.
     */
    override fun testResultM3U(items: String) = "$items elementi"
    /**
     * The three counts keep their order and are separated by " · ". For example, "10", "20" and
     * "30" give "10 canali · 20 film · 30 serie".
     */
    override fun testResultXtream(channels: String, movies: String, series: String) =
        "$channels canali · $movies film · $series serie"
    override val noDevices = "Nessun dispositivo registrato per ora."
    override val thisDevice = "Questo dispositivo"
    override val windowsPc = "PC Windows"
    /**
     * The device name is placed inside guillemets within the question, e.g. "PC Windows" gives
     * "Consentire l'accesso a «PC Windows»?"
     */
    override fun qrConfirmTitle(device: String) = "Consentire l'accesso a «$device»?"
    override val unknownDevice = "Dispositivo"
    override val disconnect = "Disconnetti"

    override val accountCreatedConfirmEmail =
        "Account creato. Controlla la tua e-mail per confermare l'indirizzo prima di accedere."

    override val authInvalidCredentials = "E-mail o password non validi."
    override val authEmailAlreadyRegistered = "Esiste già un account con questa e-mail."
    override val authWeakPassword = "Password troppo debole (almeno 6 caratteri)."
    override val authEmailConfirmationRequired = "Conferma la tua e-mail prima di accedere."
    override val authNetworkUnavailable = "Impossibile raggiungere il server. Controlla la connessione."
    override val authAccountDisabled = "Questo account è stato disattivato."
    override val devicesLoadFailed = "Impossibile caricare i dispositivi."
    override val devicesRevokeFailed = "Impossibile disconnettere questo dispositivo."

    override val sourcesTitle = "Sorgenti IPTV"
    override val sourcesText = "Puoi salvare più sorgenti; ne è attiva una sola alla volta."
    /**
     * The three fragments form one paragraph. Each of the first two ends with a space so the words
     * stay separated once joined.
     */
    override val userAgentText =
        "Inviato al posto dello User-Agent predefinito nelle richieste al tuo server IPTV " +
            "(API e stream video). Utile se il tuo provider richiede un client specifico per " +
            "autorizzare le connessioni. Lascia vuoto per tornare al comportamento predefinito."
    override val userAgentPlaceholder = "Es. VLC/3.0.20 LibVLC/3.0.20"
    override val activate = "Attiva"
    override val testInProgress = "Test in corso…"

    override val testHostUnreachable = "Host non raggiungibile"
    override val testInvalidCredentials = "Credenziali non valide"
    override val testMalformedResponse = "Risposta inattesa dal server"
    override val testSubscriptionExpired = "Abbonamento scaduto"
    override val testPlaylistUnreachable = "Playlist non raggiungibile"
    override val testPlaylistInvalid = "Playlist M3U non valida"

    override val languageTitle = "Lingua"
    override val languageText = "Lingua dell'interfaccia dell'app."
    /**
     * The text of the automatic language option, shown here in Italian, names the system language
     * as its source.
     */
    override val languageAutomatic = "Automatica (lingua di sistema)"

    /**
     * The keys are matched exactly and case-sensitively, so "Italien" matches but "italien" does
     * not. For a key that is missing, Map.get returns null, and the caller must supply its own
     * fallback. mapOf keeps its entries in the order written. "MULTI" is an all-caps tag rather
     * than a French word and maps to "Multi".
     */
    override val contentLanguageNames: Map<String, String> = mapOf(
        "Français" to "Francese",
        "Anglais" to "Inglese",
        "Espagnol" to "Spagnolo",
        "Allemand" to "Tedesco",
        "Italien" to "Italiano",
        "Portugais" to "Portoghese",
        "Arabe" to "Arabo",
        "Turc" to "Turco",
        "Néerlandais" to "Olandese",
        "Russe" to "Russo",
        "MULTI" to "Multi",
    )
}
