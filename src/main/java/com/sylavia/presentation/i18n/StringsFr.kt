/*
 * Supplies the French text for the labels, messages and phrases declared by the Strings interface,
 * as one singleton whose members are either fixed string constants or small functions that splice
 * caller-supplied values into a sentence. The constants are set once, when the object is first
 * initialized. The functions build a fresh string on each call through string templates and do no
 * formatting of their own. Dates, prices, versions and counts passed as String therefore arrive
 * already formatted by the caller. No member reads shared state or depends on call order, and
 * figures such as list limits, trial length and minimum password length are written directly into
 * the text.
 */
package com.sylavia.presentation.i18n

/**
 * As a Kotlin object it has exactly one instance, created on first access. Each override must keep
 * the name and type the Strings interface declares, and any abstract member the interface gains
 * must be overridden here or the object no longer compiles.
 */
object StringsFr : Strings {
    /**
     * Two-letter ISO 639-1 code for French. Its type is inferred as String from the literal, which
     * must match the type the interface declares.
     */
    override val languageCode = "fr"

    // --- Actions communes ---
    override val cancel = "Annuler"
    override val save = "Enregistrer"
    override val delete = "Supprimer"
    override val add = "Ajouter"
    override val retry = "Réessayer"
    /**
     * The trailing ellipsis is a single character, not three periods. The same character ends the
     * other in-progress texts, such as syncing, loadingCatalog and testInProgress.
     */
    override val loading = "Chargement…"
    override val or = "ou"
    override val noResults = "Aucun résultat"
    /**
     * "Aucun" is the masculine singular form, so it agrees grammatically only with masculine
     * nouns.
     */
    override val none = "Aucun"
    override val unknownError = "Erreur inconnue."

    // --- Navigation & sections ---
    override val liveTv = "Chaînes TV"
    override val movies = "Films"
    override val series = "Séries"
    override val channels = "Chaînes"
    override val allChannels = "Toutes les chaînes"
    override val allMovies = "Tous les films"
    override val allSeries = "Toutes les séries"
    override val favorites = "Favoris"
    /**
     * removeFromContinueWatching quotes this same label between guillemets, so changing one
     * without the other makes the button name a section that no longer exists.
     */
    override val continueWatching = "En cours"
    /**
     * addToWatchLater and removeFromWatchLater repeat this list name inside guillemets, and the
     * PRO limit messages quote it too. A rename has to be carried into all of them by hand.
     */
    override val watchLater = "À regarder plus tard"
    override val moreTab = "Plus"
    override val library = "Bibliothèque"
    override val category = "Catégorie"
    override val categories = "Catégories"
    override val catalogHome = "Accueil"
    override val search = "Recherche"
    override val close = "Fermer"
    override val settings = "Paramètres"

    // --- Compte ---
    override val account = "Compte"
    override val manageAccount = "Gestion du compte"
    override val switchProfile = "Changer de profil"
    override val signOut = "Se déconnecter"
    override val useZoltAccount = "Utiliser un compte Zolt"
    override val localProfile = "Profil local"
    override val syncing = "Synchronisation…"
    override val connectedAccount = "Compte connecté"

    // --- Recherche ---
    override val allLanguages = "Toutes les langues"
    override val searchChannel = "Rechercher une chaîne…"
    override val searchMovie = "Rechercher un film…"
    override val searchSeries = "Rechercher une série…"
    /**
     * Unlike the three specific search prompts above it, this combined prompt has no ellipsis.
     */
    override val searchEverything = "Rechercher une chaîne TV, un film ou une série"

    // --- Catalogue : états vides ---
    override val emptyFavoritesTitle = "Aucun favori"
    /**
     * The empty-state texts address the user with the informal "tu" (Ajoute, tes). Most of the
     * file uses that register, while the QR-code block and youMightAlsoLike use "vous".
     */
    override val emptyFavoritesText = "Ajoute des chaînes, films ou séries à tes favoris pour les retrouver ici."
    override val emptyWatchLaterTitle = "Rien à regarder plus tard"
    override val emptyWatchLaterText = "Ajoute des films ou séries depuis leur fiche pour les retrouver ici."
    override val emptyContinueTitle = "Rien en cours"
    override val emptyContinueText = "Les films et épisodes que tu commences à regarder apparaîtront ici."

    // --- Catalogue : chargement ---
    override val refreshingCatalog = "Actualisation du catalogue…"
    override val loadingCatalog = "Chargement du catalogue…"
    /**
     * A noun phrase naming the three content kinds rather than a sentence, so it has neither a
     * final period nor an ellipsis.
     */
    override val loadingCatalogDefault = "Chaînes, films et séries"
    /**
     * Stage labels are bare noun phrases without ellipsis. stageCategories has the same text as
     * categories but is a separate member, so either can change alone.
     */
    override val stageReadingCache = "Lecture du cache"
    override val stageConnecting = "Connexion au serveur"
    override val stageDownloadingPlaylist = "Téléchargement de la playlist"
    override val stageCategories = "Catégories"
    override val stagePreparingCatalog = "Préparation du catalogue"
    override val stageFinalizing = "Finalisation"
    override val loadingMayTakeMinutes = "Un gros catalogue peut prendre plusieurs minutes à charger."
    override val catalogRefreshFailed = "Impossible de rafraîchir la playlist."

    // --- Catalogue : sections d'accueil ---
    override val recentlyAddedMovies = "Ajoutés récemment"
    /**
     * The feminine plural "Ajoutées" agrees with séries, while the movie variant uses the
     * masculine "Ajoutés" for films. The topRated pair follows the same rule with "notés" and
     * "notées".
     */
    override val recentlyAddedSeries = "Ajoutées récemment"
    override val trendingNow = "Tendances du moment"
    override val topRatedMovies = "Les mieux notés"
    override val topRatedSeries = "Les mieux notées"
    override val seeAllMovies = "Voir tous les films"
    override val seeAllSeries = "Voir toutes les séries"
    /**
     * Uses the masculine plural "tous", matching seeAllMovies rather than the feminine "toutes" of
     * seeAllSeries.
     */
    override val seeAll = "Voir tous"

    // --- EPG ---
    override val noProgram = "Pas de programme"
    /**
     * The title is inserted verbatim after a space-colon-space, following the French convention of
     * spacing before a colon that the other "label : value" templates also use. nextProgram("")
     * returns "Suivant : " with a trailing space.
     */
    override fun nextProgram(title: String) = "Suivant : $title"

    // --- Fiche média ---
    override val resume = "Reprendre"
    override val start = "Commencer"
    /**
     * "Lecture" is the noun for playback, not an imperative verb like "Reprendre" or "Commencer"
     * above.
     */
    override val play = "Lecture"
    /**
     * inFavorites and inWatchLater describe the current state, while the add/remove members below
     * name the action a button performs.
     */
    override val inFavorites = "Dans mes favoris"
    override val addToFavorites = "Ajouter aux favoris"
    override val inWatchLater = "Dans « à regarder plus tard »"
    override val removeFromFavorites = "Retirer des favoris"
    override val addToWatchLater = "Ajouter à « À regarder plus tard »"
    override val removeFromWatchLater = "Retirer de « À regarder plus tard »"
    override val removeFromContinueWatching = "Retirer de « En cours »"
    override val viewSeries = "Voir la série"
    /**
     * directedBy and createdBy are nouns used as headings ("direction", "creation") rather than
     * "by …" phrases, so no name is spliced into them.
     */
    override val directedBy = "Réalisation"
    override val createdBy = "Création"
    override val cast = "Casting"
    override val videos = "Vidéos"
    override val youMightAlsoLike = "Vous pourriez aussi aimer"
    override val episodes = "Épisodes"
    override val noEpisodes = "Aucun épisode trouvé."
    /**
     * The number goes through Kotlin's default Int-to-String conversion with no padding: season(1)
     * gives "Saison 1" and season(12) gives "Saison 12".
     */
    override fun season(number: Int) = "Saison $number"
    /**
     * The "s" is added only when count > 1, so zero and one both stay singular, as French usage
     * requires. For example, itemCount(0) gives "0 élément", itemCount(1) gives "1 élément" and
     * itemCount(3) gives "3 éléments". Negative values also take the singular.
     */
    override fun itemCount(count: Int) = "$count élément${if (count > 1) "s" else ""}"
    /**
     * versionCount and qualityCount have no count check, so their plural suffix is fixed.
     * versionCount(2) gives "2 versions", and every other value gets the same ending.
     */
    override fun versionCount(count: Int) = "$count versions"
    override fun qualityCount(count: Int) = "$count qualités"
    override val synopsis = "Synopsis"
    override val genres = "Genres"
    override val originalVersion = "Version originale"
    /**
     * Abbreviation of "Épisode"; the trailing period marks the truncation and belongs to the
     * string.
     */
    override val episodeShort = "Ép."
    override val movieLoadFailed = "Impossible de charger les détails du film."
    /**
     * Kept separate from seriesLoadFailed: this one states that the account type cannot provide
     * series details, while that one reports a failed load.
     */
    override val seriesUnavailableForAccount = "Détails de série indisponibles pour ce type de compte."
    override val seriesLoadFailed = "Impossible de charger les détails de la série."

    // --- Lecteur ---
    override val aspectAuto = "Auto"
    override val aspectFill = "Remplir l'écran"
    override val aspectStretch = "Étirer"
    override val qualityDefault = "Standard"
    /**
     * Lowercase, unlike the other labels in this block.
     */
    override val qualityBackup = "secours"
    override val playerOptions = "Options de lecture"
    override val playbackSpeed = "Vitesse"
    override val playbackFailed = "La lecture du flux a échoué."
    override val streamTimeout = "Le flux n'a pas répondu à temps."
    /**
     * Both this message and cannotOpenStream end with the same advice to retry after a few
     * seconds. This one names the simultaneous-screen limit as the certain cause, while
     * cannotOpenStream only offers it as a likely one.
     */
    override val tooManyConnections = "Connexion refusée par le serveur (limite d'écrans simultanés atteinte). Ferme les autres lecteurs et réessaie dans quelques secondes."
    override val cannotOpenStream = "Impossible d'ouvrir le flux. Souvent dû à une limite d'écrans simultanés ou un flux temporairement indisponible. Réessaie dans quelques secondes."
    /**
     * The time arrives preformatted and is placed after "à" unchanged: resumeAt("12:34") gives
     * "Reprendre à 12:34".
     */
    override fun resumeAt(time: String) = "Reprendre à $time"
    override fun audioMenu(track: String) = "Audio : $track"
    override fun subtitlesMenu(track: String) = "Sous-titres : $track"
    override fun aspectMenu(mode: String) = "Image : $mode"
    override fun qualityMenu(label: String) = "Qualité : $label"
    /**
     * Argument order matters, because from is the quality reported as unavailable.
     * qualityFallbackNotice("1080p", "720p") gives "1080p indisponible, passage en 720p".
     */
    override fun qualityFallbackNotice(from: String, to: String) = "$from indisponible, passage en $to"
    /**
     * playbackFailedDetail appends the caller's detail after a spaced colon, while playbackFailed
     * above is the fixed sentence with no detail.
     */
    override fun playbackFailedDetail(detail: String) = "La lecture a échoué : $detail"

    // --- Connexion : sources ---
    override val editSource = "Modifier la source"
    override val addSource = "Ajouter une source"
    override val sourceNameOptional = "Nom de la source (optionnel)"
    override val xtreamCodes = "Xtream Codes"
    override val m3uPlaylist = "Playlist M3U"
    /**
     * The example shows both a scheme and a port. loginInvalidHost repeats the same example, so
     * the two texts should be edited together.
     */
    override val hostPlaceholder = "Hôte (ex: http://monserveur.com:8080)"
    /**
     * Only an example link with no label word, unlike hostPlaceholder, which starts with "Hôte".
     */
    override val m3uUrlPlaceholder = "https://exemple.com/playlist.m3u8"
    override val username = "Nom d'utilisateur"
    override val password = "Mot de passe"
    override val signIn = "Se connecter"
    override val signInWithZoltAccount = "Se connecter avec un compte Zolt"

    // --- Mise à jour prête ---
    override val updateReadyTitle = "Mise à jour prête"
    /**
     * An expression body whose string literal continues on the next line; it is still one string
     * with the version inserted once.
     */
    override fun updateReadyText(version: String) =
        "La version $version est téléchargée. Redémarre Zolt Player pour l'installer, ou elle s'installera à la prochaine fermeture."
    override val restartToUpdate = "Redémarrer"
    override val later = "Plus tard"

    // --- Zolt PRO ---
    override val proTitle = "Zolt PRO"
    override val proUpgradeTitle = "Passe à Zolt PRO"
    override val proUpgradeSubtitle = "Profite de Zolt sans limite, sur tous tes écrans."
    /**
     * The free-tier limit of five appears here and in proReasonWatchLater as literal text, not
     * read from any constant.
     */
    override val proReasonFavorites = "Tu as atteint la limite de 5 favoris de la version gratuite."
    override val proReasonWatchLater = "Tu as atteint la limite de 5 titres « À regarder plus tard » de la version gratuite."
    override val proReasonSources = "La version gratuite est limitée à une source IPTV."
    override val proReasonProfiles = "La version gratuite est limitée à un profil."
    override val proBenefitSync = "Synchronisation entre tous tes appareils"
    override val proBenefitProgress = "Reprise de lecture et sauvegarde de la progression"
    /**
     * States 100 for both lists, the same figure as favoritesFull and watchLaterFull. Nothing in
     * this file ties these sentences to the limits actually enforced.
     */
    override val proBenefitLists = "Jusqu'à 100 favoris et 100 titres à regarder plus tard"
    override val proBenefitSources = "Plusieurs sources IPTV"
    override val proBenefitProfiles = "Plusieurs profils"
    override val proPlanMonthly = "Mensuel"
    override val proPlanYearly = "Annuel"
    override val proPlanLifetime = "À vie"
    override val proPerMonth = "par mois"
    override val proPerYear = "par an"
    override val proOneTime = "paiement unique"
    /**
     * proTrial and proTrialShort both state seven days as literal text, so a change in trial
     * length means editing both.
     */
    override val proTrial = "7 jours d'essai gratuit"
    override val proTrialShort = "7 jours offerts"
    override val proComingSoon = "Paiement bientôt disponible"
    override val proStartTrial = "Commencer l'essai gratuit"
    override val proBuy = "Acheter"
    override val proWaitingForPayment = "En attente du paiement… Termine-le dans ton navigateur."
    override val proPaymentSuccess = "Merci ! Zolt PRO est activé."
    override val proReopenPayment = "Rouvrir la page de paiement"
    override val proRenewalNotice = "Renouvellement automatique, résiliable à tout moment."
    override val proOneTimeNotice = "Paiement unique, sans renouvellement."
    override val proTermsAccept = "En continuant, tu acceptes les conditions de vente."
    override val proSubscribe = "S'abonner"
    override val proCurrentPlan = "Formule actuelle"
    override val proLifetimeUpgradeNotice = "Ton abonnement actuel sera résilié au paiement, sans remboursement de la période en cours."
    override val proCheckoutNetwork = "Connexion impossible. Vérifie ton réseau et réessaie."
    override val proCheckoutFailed = "Impossible d'ouvrir le paiement. Réessaie dans un instant."
    override val proAlreadyPro = "Ton compte est déjà PRO."
    override val proNeedsAccount = "Un compte Zolt est nécessaire pour passer PRO."
    override val listFullTitle = "Liste pleine"
    /**
     * "Retires-en" is the imperative with the pronoun "en" standing for the favorites;
     * watchLaterFull uses the same construction.
     */
    override val favoritesFull = "Tu as atteint 100 favoris. Retires-en pour en ajouter d'autres."
    override val watchLaterFull = "Tu as atteint 100 titres « À regarder plus tard ». Retires-en pour en ajouter d'autres."
    override val proStatusFree = "Version gratuite"
    /**
     * proStatusUntil, proStatusTrial and proStatusCanceled all insert the preformatted date after
     * "jusqu'au" unchanged. proStatusTrial has the same text as subscriptionTrialUntil, but they
     * are separate members.
     */
    override fun proStatusUntil(date: String) = "PRO jusqu'au $date"
    override val proStatusLifetime = "PRO à vie"
    override fun proStatusTrial(date: String) = "Essai gratuit jusqu'au $date"
    override fun proStatusCanceled(date: String) = "PRO jusqu'au $date (résilié)"
    override val proRefresh = "Actualiser"
    override val proUpgrade = "Passer PRO"
    /**
     * A one-sentence list of benefits, ending in a period; it shares no text with the individual
     * proBenefit strings.
     */
    override val proCardText =
        "Synchronisation entre appareils, reprise de lecture, listes étendues, plusieurs sources et profils."

    // --- Abonnement ---
    override val subscriptionTypeLabel = "Type d'abonnement"
    override val subscriptionPeriodLabel = "Période"
    override val subscriptionTypeClassic = "Classique"
    override val proPlanGift = "Offert"
    /**
     * The plan label is wrapped in parentheses: subscriptionTypePro(proPlanYearly) gives "PRO
     * (Annuel)".
     */
    override fun subscriptionTypePro(plan: String) = "PRO ($plan)"
    override fun subscriptionTrialUntil(date: String) = "Essai gratuit jusqu'au $date"
    /**
     * Both values arrive preformatted. The price goes inside parentheses after the date, so a
     * currency symbol or suffix must already be part of the price string.
     */
    override fun subscriptionRenewal(date: String, price: String) = "Renouvellement le $date ($price)"
    override fun subscriptionAccessUntil(date: String) = "Accès jusqu'au $date"
    override val subscriptionCancelTrial = "Annuler la période d'essai"
    override val subscriptionCancel = "Résilier l'abonnement"
    override val subscriptionChangePlan = "Changer de formule"
    override val subscriptionPortalFailed = "Impossible d'ouvrir la page de gestion. Réessaie dans un instant."

    // --- Connexion par QR code ---
    override val qrTitle = "Connexion par QR code"
    override val qrSignInButton = "Se connecter avec un QR code"
    override val qrScanButton = "Scanner un QR code"
    /**
     * This block addresses the user with the formal "vous" and its imperatives (Pointez, Scannez,
     * Connectez-vous).
     */
    override val qrScanHint = "Pointez la caméra vers le QR code affiché sur votre TV ou votre ordinateur."
    override val qrWaitingForApproval = "En attente de confirmation sur l'autre appareil…"
    override val qrFailureNotZolt = "Ce QR code n'est pas un QR code Zolt."
    override val qrConnectDeviceButton = "Connecter un téléphone"
    override val qrShowHintRequester = "Scannez ce code avec l'appareil photo de votre téléphone, connectez-vous à votre compte Zolt, puis acceptez la demande."
    override val qrShowHintApprover = "Sur votre téléphone, ouvrez Zolt IPTV Player, choisissez « Scanner un QR code » et scannez ce code pour y connecter votre compte."
    override val qrSigningIn = "Connexion…"
    /**
     * The device name is wrapped in guillemets, and the question mark is preceded by a space as
     * French typography requires. An empty name leaves the guillemets around a single space.
     */
    override fun qrConfirmTitle(device: String) = "Autoriser la connexion de « $device » ?"
    override val qrConfirmMessage = "Cet appareil aura accès à votre compte Zolt. N'autorisez que si vous venez de lancer cette demande."
    override val qrAllow = "Autoriser"
    override val qrDeny = "Refuser"
    override val qrApprovedMessage = "Connexion autorisée."
    override val qrSignedInMessage = "Vous êtes connecté."
    override val qrDeniedMessage = "Connexion refusée."
    override val qrExpiredMessage = "Le QR code a expiré."
    override val qrNewCode = "Nouveau QR code"
    override val qrFailureNetwork = "Connexion impossible. Vérifiez votre réseau et réessayez."
    override val qrFailureMustSignIn = "Connectez-vous d'abord à votre compte Zolt sur cet appareil pour autoriser cette connexion."
    override val qrFailureSession = "Votre session n'a pas pu être vérifiée. Réessayez dans un instant."
    override val qrFailureAlreadySignedIn = "Cet appareil est déjà connecté à un compte. Déconnectez-le pour utiliser ce QR code."
    override val qrFailureInvalid = "Ce QR code n'est plus valide."
    override val qrFailureServer = "Une erreur est survenue. Réessayez."

    // --- Mises à jour ---
    override val ok = "OK"
    override val updatesTitle = "Mises à jour"
    override val updatesText = "Version installée et installation des nouvelles versions de Zolt Player."
    override val autoUpdateToggle = "Installer automatiquement les mises à jour"
    override val checkForUpdates = "Rechercher des mises à jour"
    override val updateChecking = "Recherche de mises à jour…"
    override val updateUpToDate = "Zolt Player est à jour."
    override val updateCheckFailed = "Impossible de vérifier les mises à jour. Réessaie plus tard."
    /**
     * Prefixes whatever string is passed with "Version " and adds nothing after it.
     */
    override fun appVersion(version: String) = "Version $version"
    override val updateAvailableTitle = "Mise à jour disponible"
    /**
     * The version is inserted mid-sentence, followed by a question, so the caller's value should
     * read naturally after "La version".
     */
    override fun updateAvailableText(version: String) = "La version $version de Zolt Player est disponible. Veux-tu la télécharger ?"
    override val downloadUpdate = "Télécharger"
    override val installUpdate = "Installer"
    /**
     * updateReadyTvText and updateReadyPhoneText differ only in the device noun ("la TV" and "ton
     * téléphone").
     */
    override fun updateReadyTvText(version: String) = "La version $version est téléchargée. Installe-la maintenant : la TV te demandera de confirmer."
    override fun updateReadyPhoneText(version: String) = "La version $version est téléchargée. Installe-la maintenant : ton téléphone te demandera de confirmer."
    override fun updateDownloading(version: String) = "Téléchargement de la version $version"
    /**
     * The settings path is written with arrow characters between menu names. The phone variant
     * below gives a different path, so the two are not interchangeable.
     */
    override val updateInstallPermission = "Autorise Zolt à installer des applications dans les paramètres de la TV (Applications → Sécurité et restrictions → Sources inconnues), puis réessaie."
    override val updateInstallPermissionPhone = "Autorise Zolt à installer des applications dans les paramètres du téléphone (Applications → Accès spéciaux des applications → Installation d'applis inconnues), puis réessaie."
    override val updatingApp = "Mise à jour de Zolt Player…"
    override val installingUpdate = "Installation de la mise à jour…"
    override val updatesUnavailable = "Mises à jour indisponibles : l'app ne tourne pas depuis son installation."

    // --- Chargement initial ---
    override val recoveringAccount = "Récupération de ton compte Zolt…"
    override val syncingAccount = "Synchronisation du compte…"

    // --- Connexion : tests et validation ---
    override val loginMissingFields = "Merci de remplir tous les champs."
    /**
     * Repeats the example from hostPlaceholder, so editing one calls for editing the other.
     */
    override val loginInvalidHost = "Hôte invalide. Exemple attendu : http://monserveur.com:8080"
    override val loginInvalidM3UUrl = "Lien M3U invalide."
    /**
     * The email is inserted as given after "Connecté à", followed by a sentence asking the user to
     * add a source.
     */
    override fun signedInWithoutSource(email: String) =
        "Connecté à $email. Aucune source IPTV sur ce compte : ajoute-en une."
    override val xtreamHostUnreachable = "Impossible de joindre le serveur. Vérifie l'hôte et le port."
    override val xtreamInvalidCredentials = "Identifiants invalides."
    override val xtreamMalformedResponse = "Réponse inattendue du serveur."
    /**
     * The xtream and m3u messages are full sentences ending in periods. The test labels further
     * down cover similar failures as short phrases without periods.
     */
    override val xtreamSubscriptionExpired = "Cet abonnement a expiré."
    override val m3uUnreachable = "Impossible de récupérer la playlist. Vérifie le lien."
    override val m3uMalformed = "Ce lien ne contient pas une playlist M3U valide."

    // --- Profils ---
    override val editProfile = "Modifier le profil"
    override val newProfile = "Nouveau profil"
    /**
     * A single long sentence spread over two source lines by the expression body; it stays one
     * literal.
     */
    override val profileExplanation =
        "Chaque profil conserve ses propres favoris, sa liste « à regarder plus tard » et sa progression de lecture, indépendamment des autres profils du compte."
    override val profileName = "Nom du profil"
    override val childProfile = "Profil enfant (-18 ans)"
    override val createProfile = "Créer le profil"
    override val deleteProfileConfirm = "Supprimer ce profil ? Ses favoris, sa liste et sa progression seront définitivement perdus."
    override val deleteThisProfile = "Supprimer ce profil"
    /**
     * Appends " (enfant)" to the given name: childProfileName("Salon") gives "Salon (enfant)". An
     * empty name yields " (enfant)" with a leading space.
     */
    override fun childProfileName(name: String) = "$name (enfant)"
    override val child = "Enfant"

    // --- Compte Zolt ---
    override val zoltAccount = "Compte Zolt"
    override val createAccountTab = "Créer un compte"
    override val email = "E-mail"
    /**
     * passwordMinLength and authWeakPassword both state the six-character minimum as literal text.
     */
    override val passwordMinLength = "Mot de passe (6 caractères minimum)"
    override val confirmPassword = "Confirmer le mot de passe"
    override val createTheAccount = "Créer le compte"
    override val accountOptionalNote =
        "Optionnel : sans compte, tout reste stocké uniquement sur cet appareil. Se connecter permet de synchroniser sources, favoris, à regarder plus tard et progression entre plusieurs appareils."
    override val passwordsDontMatch = "Les mots de passe ne correspondent pas."
    override val accountCreatedConfirmEmail =
        "Compte créé. Vérifie tes e-mails pour confirmer ton adresse avant de te connecter."
    /**
     * Inserts the preformatted date after a spaced colon.
     */
    override fun lastActive(date: String) = "Dernière activité : $date"
    override val syncInProgress = "Synchronisation en cours…"
    override val syncDescription =
        "Sources, favoris, à regarder plus tard et progression se synchronisent entre tes appareils."
    override val manageAccountTitle = "Gérer mon compte"
    override val manageAccountText =
        "Mot de passe, adresse e-mail, factures et suppression du compte se gèrent sur ton espace compte en ligne."
    override val accountSecurityLink = "Mot de passe et adresse e-mail"
    override val accountBillingLink = "Abonnement et factures"
    override val devicesTitle = "Appareils"
    override val devicesText =
        "Appareils connectés à ce compte. Tu peux en déconnecter un à distance ; la déconnexion est prise en compte immédiatement ou en quelques secondes."
    override val signOutTitle = "Déconnexion"
    override val signOutText =
        "Cet appareil repasse en local uniquement ; tes données restent sur le cloud pour tes autres appareils."
    override val deleteMyAccount = "Supprimer mon compte"

    // --- Appareils ---
    override val noDevices = "Aucun appareil enregistré pour l\u2019instant."
    override val thisDevice = "Cet appareil"
    override val windowsPc = "PC Windows"
    /**
     * Holds only the generic word for "device", with no "unknown" qualifier, unlike the member
     * name.
     */
    override val unknownDevice = "Appareil"
    override val disconnect = "Déconnecter"

    // --- Erreurs d'authentification ---
    override val authInvalidCredentials = "E-mail ou mot de passe invalide."
    /**
     * The auth errors are complete sentences ending in periods and use the informal register, like
     * the rest of the account screens.
     */
    override val authEmailAlreadyRegistered = "Un compte existe déjà avec cet e-mail."
    override val authWeakPassword = "Mot de passe trop faible (6 caractères minimum)."
    override val authEmailConfirmationRequired = "Confirme ton e-mail avant de te connecter."
    override val authNetworkUnavailable = "Impossible de joindre le serveur. Vérifie ta connexion."
    override val authAccountDisabled = "Ce compte a été désactivé."

    // --- Appareils : erreurs ---
    override val devicesLoadFailed = "Impossible de charger les appareils."
    /**
     * Paired with devicesLoadFailed: one reports a failed listing, the other a failed remote
     * sign-out of a single device.
     */
    override val devicesRevokeFailed = "Impossible de déconnecter cet appareil."

    // --- Sources IPTV ---
    override val sourcesTitle = "Sources IPTV"
    /**
     * States that only one source is active at a time, as text only.
     */
    override val sourcesText = "Plusieurs sources peuvent être enregistrées ; une seule est active à la fois."
    override val userAgentText = "Envoyé à la place du User-Agent par défaut sur les requêtes vers ton serveur IPTV (API et flux vidéo). Utile si ton fournisseur exige un client précis pour autoriser les connexions. Laisse vide pour revenir au comportement par défaut."
    override val userAgentPlaceholder = "Ex: VLC/3.0.20 LibVLC/3.0.20"
    override val activate = "Activer"
    override fun testResultM3U(items: String) = "$items \u00e9l\u00e9ments"
    /**
     * The three counts are joined with spaced middle dots in a fixed order: testResultXtream("10",
     * "20", "30") gives "10 chaînes · 20 films · 30 séries". The plural nouns are used whatever
     * the values.
     */
    override fun testResultXtream(channels: String, movies: String, series: String) =
        "$channels chaînes · $movies films · $series séries"

    // --- Test de connexion ---
    override val testInProgress = "Test en cours…"
    /**
     * The test labels are short phrases without final periods, unlike the matching xtream and m3u
     * sentences.
     */
    override val testHostUnreachable = "Hôte injoignable"
    override val testInvalidCredentials = "Identifiants invalides"
    override val testMalformedResponse = "Réponse inattendue du serveur"
    override val testSubscriptionExpired = "Abonnement expiré"
    override val testPlaylistUnreachable = "Playlist injoignable"
    override val testPlaylistInvalid = "Playlist M3U invalide"

    // --- Langue ---
    override val languageTitle = "Langue"
    override val languageText = "Langue de l'interface de l'application."
    /**
     * Names the option that follows the system language; only the label is defined here.
     */
    override val languageAutomatic = "Automatique (langue du système)"

    /**
     * Each key maps to identical text, and "MULTI" stays in capitals. mapOf keeps insertion order
     * when iterated. Calling get with a key not listed returns null, so an unlisted name yields no
     * translation from this map.
     */
    override val contentLanguageNames = mapOf(
        "Français" to "Français",
        "Anglais" to "Anglais",
        "Espagnol" to "Espagnol",
        "Allemand" to "Allemand",
        "Italien" to "Italien",
        "Portugais" to "Portugais",
        "Arabe" to "Arabe",
        "Turc" to "Turc",
        "Néerlandais" to "Néerlandais",
        "Russe" to "Russe",
        "MULTI" to "MULTI"
    )
}
