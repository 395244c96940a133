/*
 * Supplies the Spanish text for the app by implementing Strings as a stateless singleton. Every
 * member is an override, so the interface fixes which properties and functions must exist here.
 * Plain labels are constant vals. Text that embeds a runtime value is a function that splices its
 * arguments into a string template on each call. Arguments such as dates, times, versions and
 * counts are inserted unchanged, and the only logic is the plural suffix in itemCount. Long
 * messages are built by joining literal pieces with +, so the spacing at each join decides how the
 * sentences read.
 */
package com.sylavia.presentation.i18n

/** Traducciones al español. [languageCode] es el código ISO 639-1 de la app. */
object StringsEs : Strings {

    /**
     * Kept as the bare two-letter code the KDoc describes, with no region suffix attached.
     */
    override val languageCode = "es"
    override val cancel = "Cancelar"
    override val save = "Guardar"
    override val delete = "Eliminar"
    override val add = "Añadir"
    override val retry = "Reintentar"
    override val loading = "Cargando…"
    override val or = "o"
    override val noResults = "Sin resultados"
    override val none = "Ninguno"
    override val unknownError = "Error desconocido."
    /**
     * Adds "s" for every count other than 1. So 0 gives "0 elementos", 1 gives "1 elemento" and 3
     * gives "3 elementos". A negative count such as -1 also takes the plural, giving "-1
     * elementos". The if expression is the right operand of +, so it yields either "s" or an empty
     * suffix.
     */
    override fun itemCount(count: Int) = "$count elemento" + if (count != 1) "s" else ""

    // Menú y categorías
    override val liveTv = "Canales de TV"
    override val movies = "Películas"
    override val series = "Series"
    override val channels = "Canales"
    override val allChannels = "Todos los canales"
    override val allMovies = "Todas las películas"
    override val allSeries = "Todas las series"
    override val favorites = "Favoritos"
    override val continueWatching = "Seguir viendo"
    override val watchLater = "Ver más tarde"
    override val moreTab = "Más"
    override val library = "Biblioteca"
    override val category = "Categoría"
    override val categories = "Categorías"

    // Búsqueda
    override val catalogHome = "Inicio"
    override val search = "Buscar"
    override val close = "Cerrar"
    override val searchChannel = "Buscar un canal…"
    override val searchMovie = "Buscar una película…"
    override val searchSeries = "Buscar una serie…"
    override val searchEverything = "Busca un canal, una película o una serie"

    // Ajustes
    override val settings = "Ajustes"
    override val account = "Cuenta"
    override val manageAccount = "Gestionar la cuenta"
    override val switchProfile = "Cambiar de perfil"
    override val signOut = "Cerrar sesión"
    override val useZoltAccount = "Usar una cuenta Zolt"
    override val localProfile = "Perfil local"
    /**
     * syncing, syncingAccount and syncInProgress are separate keys with similar wording, so
     * editing one leaves the other two unchanged.
     */
    override val syncing = "Sincronizando…"
    override val connectedAccount = "Cuenta conectada"

    // Guía
    override val allLanguages = "Todos los idiomas"

    // Bibliotecas
    override val emptyFavoritesTitle = "Sin favoritos"
    override val emptyFavoritesText = "Añade canales, películas o series a tus favoritos para encontrarlos aquí."
    override val emptyWatchLaterTitle = "Nada para ver más tarde"
    override val emptyWatchLaterText = "Añade películas o series desde su ficha para encontrarlas aquí."
    override val emptyContinueTitle = "Nada en curso"
    override val emptyContinueText = "Las películas y los episodios que empieces a ver aparecerán aquí."

    // Catálogo
    override val refreshingCatalog = "Actualizando el catálogo…"
    override val loadingCatalog = "Cargando el catálogo…"
    override val loadingCatalogDefault = "Canales, películas y series"
    /**
     * The stage labels are bare phrases with no trailing ellipsis or period, unlike loadingCatalog
     * and refreshingCatalog above them.
     */
    override val stageReadingCache = "Leyendo la caché"
    override val stageConnecting = "Conectando con el servidor"
    override val stageDownloadingPlaylist = "Descargando la playlist"
    override val stageCategories = "Categorías"
    override val stagePreparingCatalog = "Preparando el catálogo"
    override val stageFinalizing = "Finalizando"
    override val loadingMayTakeMinutes = "Un catálogo grande puede tardar varios minutos en cargarse."
    override val catalogRefreshFailed = "No se pudo actualizar la playlist."
    override val recentlyAddedMovies = "Añadidas recientemente"
    /**
     * Identical to recentlyAddedMovies because the feminine plural "Añadidas" agrees with both
     * "películas" and "series". The two remain independent overrides and can still diverge.
     */
    override val recentlyAddedSeries = "Añadidas recientemente"
    override val trendingNow = "Tendencias del momento"
    /**
     * As with the recently-added pair, topRatedMovies and topRatedSeries share one feminine plural
     * wording but stay separate properties.
     */
    override val topRatedMovies = "Las mejor valoradas"
    override val topRatedSeries = "Las mejor valoradas"
    override val seeAllMovies = "Ver todas las películas"
    override val seeAllSeries = "Ver todas las series"
    override val seeAll = "Ver todo"

    // Acciones de ficha
    override val noProgram = "Sin programa"
    override val resume = "Reanudar"
    override val start = "Empezar"
    override val play = "Reproducir"
    override val inFavorites = "En mis favoritos"
    override val addToFavorites = "Añadir a favoritos"
    /**
     * List names are quoted with «» here and in the other watch-later and continue-watching
     * strings, so a renamed list needs every quoted occurrence updated to match.
     */
    override val inWatchLater = "En «Ver más tarde»"
    override val removeFromFavorites = "Quitar de favoritos"
    override val addToWatchLater = "Añadir a «Ver más tarde»"
    override val removeFromWatchLater = "Quitar de «Ver más tarde»"
    override val removeFromContinueWatching = "Quitar de «Seguir viendo»"

    // Película
    override val viewSeries = "Ver la serie"
    override val directedBy = "Dirección"
    override val createdBy = "Creación"
    override val cast = "Reparto"
    override val videos = "Vídeos"
    override val youMightAlsoLike = "También te puede gustar"
    /**
     * The title is inserted after the colon as given. For example, "Noticias" gives "A
     * continuación: Noticias".
     */
    override fun nextProgram(title: String) = "A continuación: $title"
    override fun versionCount(count: Int) = "$count versiones"
    override fun qualityCount(count: Int) = "$count calidades"
    override val episodes = "Episodios"
    override val noEpisodes = "No se encontraron episodios."
    /**
     * The time arrives already formatted and is not parsed here. For example, "12:34" gives
     * "Reanudar a 12:34".
     */
    override fun resumeAt(time: String) = "Reanudar a $time"
    /**
     * The number is printed through the template as is, so season(2) gives "Temporada 2" and 0
     * would give "Temporada 0".
     */
    override fun season(number: Int) = "Temporada $number"

    // Detalles
    override val synopsis = "Sinopsis"
    override val genres = "Géneros"
    override val originalVersion = "Versión original"
    /**
     * An abbreviation that carries its own trailing period and no following space.
     */
    override val episodeShort = "Ep."
    override val movieLoadFailed = "No se pudieron cargar los detalles de la película."
    override val seriesUnavailableForAccount = "Los detalles de la serie no están disponibles para este tipo de cuenta."
    override val seriesLoadFailed = "No se pudieron cargar los detalles de la serie."

    // Reproductor
    override val aspectAuto = "Auto"
    override val aspectFill = "Llenar la pantalla"
    override val aspectStretch = "Estirar"
    override val qualityDefault = "Estándar"
    /**
     * Lowercase, unlike the neighbouring labels, so it reads as a word placed inside other text.
     */
    override val qualityBackup = "respaldo"
    /**
     * Each of these four menu functions prefixes a fixed word and ": " to the value passed in. For
     * example, aspectMenu("Auto") gives "Imagen: Auto". The value is inserted as given and is not
     * translated here.
     */
    override fun audioMenu(track: String) = "Audio: $track"
    override fun subtitlesMenu(track: String) = "Subtítulos: $track"
    override fun aspectMenu(mode: String) = "Imagen: $mode"
    override fun qualityMenu(label: String) = "Calidad: $label"
    override val playerOptions = "Opciones de reproducción"
    override val playbackSpeed = "Velocidad"
    /**
     * Argument order matters: from is the quality that failed and to is its replacement. So from
     * "1080p" and to "720p" give "1080p no disponible, cambio a 720p".
     */
    override fun qualityFallbackNotice(from: String, to: String) = "$from no disponible, cambio a $to"
    /**
     * detail is appended verbatim after the colon with no translation.
     */
    override fun playbackFailedDetail(detail: String) = "La reproducción falló: $detail"
    override val playbackFailed = "No se pudo reproducir el stream."
    override val streamTimeout = "El stream no respondió a tiempo."
    /**
     * Two literals joined with +. The first keeps a trailing space after its closing period.
     * Without that space, "alcanzado)." and "Cierra" would run together.
     */
    override val tooManyConnections =
        "El servidor rechazó la conexión (límite de pantallas simultáneas alcanzado). " +
            "Cierra los demás reproductores y vuelve a intentarlo en unos segundos."
    /**
     * Three pieces joined with +. The first two end with a space so the words stay separated in
     * the single resulting message.
     */
    override val cannotOpenStream =
        "No se pudo abrir el stream. Suele deberse a un límite de pantallas simultáneas " +
            "o a un stream no disponible temporalmente. " +
            "Vuelve a intentarlo en unos segundos."

    override val editSource = "Editar la fuente"
    override val addSource = "Añadir una fuente"
    override val sourceNameOptional = "Nombre de la fuente (opcional)"
    override val xtreamCodes = "Xtream Codes"
    override val m3uPlaylist = "Playlist M3U"
    /**
     * The example host here also appears in loginInvalidHost. Both must change together so the
     * placeholder and the error show the same format.
     */
    override val hostPlaceholder = "Host (ej.: http://miservidor.com:8080)"
    override val m3uUrlPlaceholder = "https://ejemplo.com/playlist.m3u8"
    override val username = "Nombre de usuario"
    override val password = "Contraseña"
    override val signIn = "Iniciar sesión"
    override val signInWithZoltAccount = "Iniciar sesión con una cuenta Zolt"
    override val m3uUnreachable = "No se pudo descargar la playlist. Comprueba el enlace."
    override val m3uMalformed = "Este enlace no contiene una playlist M3U válida."

    override val updateReadyTitle = "Actualización lista"
    /**
     * The version is inserted as given, so "2.1.0" gives "La versión 2.1.0 se ha descargado."
     * followed by the second piece. The first piece ends with a space for the join.
     */
    override fun updateReadyText(version: String) =
        "La versión $version se ha descargado. Reinicia Zolt Player para instalarla, " +
            "o se instalará la próxima vez que cierres la app."
    override val restartToUpdate = "Reiniciar"
    override val later = "Más tarde"

    // PRO
    override val proTitle = "Zolt PRO"
    override val proUpgradeTitle = "Pásate a Zolt PRO"
    override val proUpgradeSubtitle = "Disfruta de Zolt sin límites, en todas tus pantallas."
    /**
     * The limit of 5 is literal text. Nothing in this object reads it from a limit value, so a
     * different limit means editing this string and proReasonWatchLater by hand.
     */
    override val proReasonFavorites = "Has alcanzado el límite de 5 favoritos de la versión gratuita."
    override val proReasonWatchLater = "Has alcanzado el límite de 5 títulos «Ver más tarde» de la versión gratuita."
    override val proReasonSources = "La versión gratuita está limitada a una fuente IPTV."
    override val proReasonProfiles = "La versión gratuita está limitada a un perfil."
    override val proBenefitSync = "Sincronización entre todos tus dispositivos"
    override val proBenefitProgress = "Reanudación de reproducción y progreso guardado"
    /**
     * The figure 100 is spelled out here and again in favoritesFull and watchLaterFull. All three
     * are plain text and must be kept in step manually.
     */
    override val proBenefitLists = "Hasta 100 favoritos y 100 títulos para ver más tarde"
    override val proBenefitSources = "Varias fuentes IPTV"
    override val proBenefitProfiles = "Varios perfiles"
    override val proPlanMonthly = "Mensual"
    override val proPlanYearly = "Anual"
    override val proPlanLifetime = "De por vida"
    override val proPerMonth = "al mes"
    override val proPerYear = "al año"
    override val proOneTime = "pago único"
    /**
     * The seven-day trial length is written literally in both proTrial and proTrialShort.
     */
    override val proTrial = "7 días de prueba gratis"
    override val proTrialShort = "7 días gratis"
    override val proComingSoon = "Pago disponible próximamente"
    override val proStartTrial = "Empezar la prueba gratuita"
    override val proBuy = "Comprar"
    override val proWaitingForPayment = "Esperando el pago… Complétalo en tu navegador."
    override val proPaymentSuccess = "¡Gracias! Zolt PRO está activo."
    override val proReopenPayment = "Volver a abrir la página de pago"
    override val proRenewalNotice = "Renovación automática, cancelable en cualquier momento."
    override val proOneTimeNotice = "Pago único, sin renovación."
    override val proTermsAccept = "Al continuar, aceptas las condiciones de venta."
    override val proSubscribe = "Suscribirme"
    override val proCurrentPlan = "Plan actual"
    override val proLifetimeUpgradeNotice =
        "Tu suscripción actual se cancelará al pagar, sin reembolso del periodo en curso."
    override val proCheckoutNetwork = "No se pudo conectar. Comprueba tu red e inténtalo de nuevo."
    override val proCheckoutFailed = "No se pudo abrir el pago. Inténtalo de nuevo en un momento."
    override val proAlreadyPro = "Tu cuenta ya es PRO."
    override val proNeedsAccount = "Se necesita una cuenta Zolt para pasarte a PRO."
    override val listFullTitle = "Lista llena"
    override val favoritesFull = "Has alcanzado 100 favoritos. Quita algunos para añadir otros."
    override val watchLaterFull = "Has alcanzado 100 títulos «Ver más tarde». Quita algunos para añadir otros."
    override val proStatusFree = "Versión gratuita"
    override val proStatusLifetime = "PRO de por vida"
    /**
     * The three status functions insert an already formatted date after "hasta el".
     * proStatusCanceled repeats the proStatusUntil wording and only adds "(cancelado)" at the end.
     */
    override fun proStatusUntil(date: String) = "PRO hasta el $date"
    override fun proStatusTrial(date: String) = "Prueba gratis hasta el $date"
    override fun proStatusCanceled(date: String) = "PRO hasta el $date (cancelado)"
    override val proRefresh = "Actualizar"
    override val proUpgrade = "Pasarme a PRO"
    override val proCardText =
        "Sincronización entre dispositivos, reanudación de reproducción, listas ampliadas, " +
            "varias fuentes y perfiles."
    override val subscriptionTypeLabel = "Tipo de suscripción"
    /**
     * The plan name is wrapped in parentheses. For example, "Anual" gives "PRO (Anual)".
     */
    override fun subscriptionTypePro(plan: String) = "PRO ($plan)"
    override fun subscriptionTrialUntil(date: String) = "Prueba gratuita hasta el $date"
    override val subscriptionPeriodLabel = "Periodo"
    /**
     * The date comes first and the price goes inside the parentheses. So date D and price P give
     * "Renovación el D (P)".
     */
    override fun subscriptionRenewal(date: String, price: String) = "Renovación el $date ($price)"
    override val subscriptionTypeClassic = "Clásica"
    override val proPlanGift = "Regalada"
    override fun subscriptionAccessUntil(date: String) = "Acceso hasta el $date"
    override val subscriptionCancelTrial = "Cancelar el periodo de prueba"
    override val subscriptionCancel = "Cancelar la suscripción"
    override val subscriptionChangePlan = "Cambiar de plan"
    override val subscriptionPortalFailed = "No se pudo abrir la página de gestión. Inténtalo de nuevo en un momento."

    // QR
    override val qrTitle = "Iniciar sesión con código QR"
    /**
     * Same text as qrTitle, but kept as a separate key so the title and the button can differ.
     */
    override val qrSignInButton = "Iniciar sesión con código QR"
    override val qrScanButton = "Escanear un código QR"
    override val qrScanHint = "Apunta la cámara al código QR que se muestra en tu televisor u ordenador."
    override val qrWaitingForApproval = "Esperando la confirmación en el otro dispositivo…"
    override val qrFailureNotZolt = "Este no es un código QR de Zolt."
    override val qrConnectDeviceButton = "Conectar un teléfono"
    /**
     * The hint for the device showing the code. It is two pieces, the first ending with a space
     * before "y acepta".
     */
    override val qrShowHintRequester =
        "Escanea este código con la cámara de tu teléfono, inicia sesión en tu cuenta Zolt " +
            "y acepta la solicitud."
    /**
     * The counterpart hint that tells the phone side how to scan. It is also two joined pieces,
     * with the space kept at the end of the first.
     */
    override val qrShowHintApprover =
        "En tu teléfono, abre Zolt IPTV Player, elige «Escanear un código QR» " +
            "y escanea este código para iniciar sesión con tu cuenta."
    override val qrSigningIn = "Iniciando sesión…"
    /**
     * The device name is placed inside «» between the Spanish opening and closing question marks.
     * For example, "Salón" gives "¿Permitir que «Salón» inicie sesión?".
     */
    override fun qrConfirmTitle(device: String) = "¿Permitir que «$device» inicie sesión?"
    override val qrConfirmMessage =
        "Este dispositivo tendrá acceso a tu cuenta Zolt. Permítelo solo si acabas de iniciar esta solicitud."
    override val qrAllow = "Permitir"
    override val qrDeny = "Rechazar"
    override val qrApprovedMessage = "Inicio de sesión permitido."
    override val qrSignedInMessage = "Has iniciado sesión."
    override val qrDeniedMessage = "Inicio de sesión rechazado."
    override val qrExpiredMessage = "El código QR ha caducado."
    override val qrNewCode = "Nuevo código QR"
    override val qrFailureNetwork = "No se pudo iniciar sesión. Comprueba tu red e inténtalo de nuevo."
    override val qrFailureMustSignIn =
        "Inicia sesión primero en tu cuenta Zolt en este dispositivo para permitir este inicio de sesión."
    override val qrFailureSession = "No se pudo verificar tu sesión. Inténtalo de nuevo en un momento."
    override val qrFailureAlreadySignedIn =
        "Este dispositivo ya tiene una sesión iniciada. Cierra la sesión para usar este código QR."
    override val qrFailureInvalid = "Este código QR ya no es válido."
    override val qrFailureServer = "Ha ocurrido un error. Inténtalo de nuevo."

    // Actualizaciones de la app
    override val ok = "OK"
    override val updatesTitle = "Actualizaciones"
    override val updatesText = "Versión instalada e instalación de las nuevas versiones de Zolt Player."
    /**
     * The version string is inserted as given, so "2.1.0" gives "Versión 2.1.0".
     */
    override fun appVersion(version: String) = "Versión $version"
    override val autoUpdateToggle = "Instalar las actualizaciones automáticamente"
    override val checkForUpdates = "Buscar actualizaciones"
    override val updateChecking = "Buscando actualizaciones…"
    override val updateUpToDate = "Zolt Player está actualizado."
    override val updateCheckFailed = "No se han podido buscar actualizaciones. Inténtalo más tarde."
    override val updateAvailableTitle = "Actualización disponible"
    override fun updateAvailableText(version: String) =
        "La versión $version de Zolt Player está disponible. ¿Quieres descargarla?"
    override val downloadUpdate = "Descargar"
    override val installUpdate = "Instalar"
    override fun updateDownloading(version: String) = "Descargando la versión $version"
    /**
     * The TV and phone variants take the same version argument. They differ only in which device
     * the text says will ask for confirmation.
     */
    override fun updateReadyTvText(version: String) =
        "La versión $version se ha descargado. Instálala ahora: la TV te pedirá que confirmes."
    override fun updateReadyPhoneText(version: String) =
        "La versión $version se ha descargado. Instálala ahora: el teléfono te pedirá que confirmes."
    /**
     * The TV and phone permission messages spell out different settings paths. Each path is plain
     * text with → separators, assembled from three pieces that keep a trailing space.
     */
    override val updateInstallPermission =
        "Permite que Zolt instale aplicaciones en los ajustes de la TV " +
            "(Aplicaciones → Seguridad y restricciones → Fuentes desconocidas) " +
            "y vuelve a intentarlo."
    override val updateInstallPermissionPhone =
        "Permite que Zolt instale aplicaciones en los ajustes del teléfono " +
            "(Aplicaciones → Acceso especial de aplicaciones → Instalar aplicaciones desconocidas) " +
            "y vuelve a intentarlo."

    // Pantalla de actualización
    override val updatingApp = "Actualizando Zolt Player…"
    override val installingUpdate = "Instalando la actualización…"
    override val updatesUnavailable = "Actualizaciones no disponibles: la app no se ejecuta desde su instalación."

    // Carga de cuenta
    override val recoveringAccount = "Recuperando tu cuenta Zolt…"
    /**
     * The email is inserted as given, followed by the request to add a source.
     */
    override fun signedInWithoutSource(email: String) =
        "Conectado como $email. Esta cuenta no tiene ninguna fuente IPTV: añade una."
    override val syncingAccount = "Sincronizando la cuenta…"

    // Inicio de sesión
    override val loginMissingFields = "Rellena todos los campos."
    override val loginInvalidHost = "Host no válido. Formato esperado: http://miservidor.com:8080"
    override val loginInvalidM3UUrl = "Enlace M3U no válido."
    override val xtreamHostUnreachable = "No se pudo conectar con el servidor. Comprueba el host y el puerto."
    override val xtreamInvalidCredentials = "Credenciales no válidas."
    override val xtreamMalformedResponse = "Respuesta inesperada del servidor."
    override val xtreamSubscriptionExpired = "Esta suscripción ha caducado."

    // Perfiles
    override val editProfile = "Editar el perfil"
    override val newProfile = "Nuevo perfil"
    /**
     * Two pieces joined with +. The space at the end of the first keeps "«Ver más tarde»" apart
     * from "y su progreso".
     */
    override val profileExplanation =
        "Cada perfil conserva sus propios favoritos, su lista «Ver más tarde» " +
            "y su progreso de reproducción, independientemente de los demás perfiles de la cuenta."
    override val profileName = "Nombre del perfil"
    /**
     * The age 18 is literal text only and is not checked here.
     */
    override val childProfile = "Perfil infantil (menores de 18)"
    override val createProfile = "Crear el perfil"
    override val deleteProfileConfirm =
        "¿Eliminar este perfil? Sus favoritos, su lista y su progreso se perderán definitivamente."
    override val deleteThisProfile = "Eliminar este perfil"
    /**
     * The name is kept and "(infantil)" is appended. For example, "Casa" gives "Casa (infantil)".
     */
    override fun childProfileName(name: String) = "$name (infantil)"
    override val child = "Infantil"

    // Cuenta
    override val zoltAccount = "Cuenta Zolt"
    override val createAccountTab = "Crear una cuenta"
    override val email = "Correo electrónico"
    /**
     * The six-character minimum appears as text here and in authWeakPassword. These strings only
     * state the rule and do not enforce it.
     */
    override val passwordMinLength = "Contraseña (mínimo 6 caracteres)"
    override val confirmPassword = "Confirmar la contraseña"
    override val createTheAccount = "Crear la cuenta"
    /**
     * Three pieces joined with +. Each piece but the last ends with a space so the sentences flow.
     */
    override val accountOptionalNote =
        "Opcional: sin cuenta, todo se guarda solo en este dispositivo. " +
            "Iniciar sesión permite sincronizar fuentes, favoritos, ver más tarde y progreso " +
            "entre varios dispositivos."
    override val passwordsDontMatch = "Las contraseñas no coinciden."
    override val syncInProgress = "Sincronización en curso…"
    override val syncDescription = "Fuentes, favoritos, ver más tarde y progreso se sincronizan entre tus dispositivos."
    override val manageAccountTitle = "Gestionar mi cuenta"
    /**
     * Two pieces joined with +, with a trailing space after "cuenta".
     */
    override val manageAccountText =
        "La contraseña, el correo, las facturas y la eliminación de la cuenta " +
            "se gestionan en tu espacio de cuenta en línea."
    override val accountSecurityLink = "Contraseña y correo electrónico"
    override val accountBillingLink = "Suscripción y facturas"
    override val devicesTitle = "Dispositivos"
    override val devicesText =
        "Dispositivos conectados a esta cuenta. Puedes cerrar la sesión de uno a distancia; " +
            "se aplica de inmediato o en unos segundos."
    override val signOutTitle = "Cerrar sesión"
    override val signOutText =
        "Este dispositivo vuelve a funcionar solo en local; " +
            "tus datos siguen en la nube para tus otros dispositivos."
    override val deleteMyAccount = "Eliminar mi cuenta"
    override val noDevices = "Aún no hay ningún dispositivo registrado."
    /**
     * The date is inserted as given after the colon.
     */
    override fun lastActive(date: String) = "Última actividad: $date"
    override val thisDevice = "Este dispositivo"
    override val windowsPc = "PC con Windows"
    override val unknownDevice = "Dispositivo"
    override val disconnect = "Desconectar"
    override val accountCreatedConfirmEmail =
        "Cuenta creada. Revisa tu correo para confirmar tu dirección antes de iniciar sesión."
    override val authInvalidCredentials = "Correo electrónico o contraseña no válidos."
    override val authEmailAlreadyRegistered = "Ya existe una cuenta con este correo electrónico."
    override val authWeakPassword = "Contraseña demasiado débil (mínimo 6 caracteres)."
    override val authEmailConfirmationRequired = "Confirma tu correo electrónico antes de iniciar sesión."
    override val authNetworkUnavailable = "No se pudo conectar con el servidor. Comprueba tu conexión."
    override val authAccountDisabled = "Esta cuenta ha sido desactivada."
    override val devicesLoadFailed = "No se pudieron cargar los dispositivos."
    override val devicesRevokeFailed = "No se pudo desconectar este dispositivo."

    // Fuentes IPTV
    override val sourcesTitle = "Fuentes IPTV"
    override val sourcesText = "Puedes guardar varias fuentes; solo una está activa a la vez."
    /**
     * Three pieces joined with +, each of the first two ending with a space. The text describes a
     * User-Agent override that applies to both API requests and video streams.
     */
    override val userAgentText =
        "Se envía en lugar del User-Agent predeterminado en las solicitudes a tu servidor IPTV " +
            "(API y streams de vídeo). Útil si tu proveedor exige un cliente concreto " +
            "para autorizar las conexiones. Déjalo vacío para volver al comportamiento predeterminado."
    override val userAgentPlaceholder = "Ej.: VLC/3.0.20 LibVLC/3.0.20"
    override val activate = "Activar"
    override val testInProgress = "Prueba en curso…"
    override val testHostUnreachable = "Host inaccesible"
    override val testInvalidCredentials = "Credenciales no válidas"
    override val testMalformedResponse = "Respuesta inesperada del servidor"
    override val testSubscriptionExpired = "Suscripción caducada"
    override val testPlaylistUnreachable = "Playlist inaccesible"
    override val testPlaylistInvalid = "Playlist M3U no válida"
    /**
     * items is a String, so how the number is formatted is up to the caller. For example, "1.250"
     * gives "1.250 elementos".
     */
    override fun testResultM3U(items: String) = "$items elementos"
    /**
     * The three arguments appear in the order channels, movies, series, separated by middle dots.
     * So "10", "20" and "30" give "10 canales · 20 películas · 30 series".
     */
    override fun testResultXtream(channels: String, movies: String, series: String) =
        "$channels canales · $movies películas · $series series"

    // Idioma
    override val languageTitle = "Idioma"
    override val languageText = "Idioma de la interfaz de la aplicación."
    override val languageAutomatic = "Automático (idioma del sistema)"
    /**
     * Maps language names written in French, plus the tag "MULTI", to Spanish display names. mapOf
     * keeps insertion order. Lookups by key are exact and case-sensitive, so "français" or "Multi"
     * find nothing and get returns null. A repeated key would keep only its last value.
     */
    override val contentLanguageNames = mapOf(
        "Français" to "Francés",
        "Anglais" to "Inglés",
        "Espagnol" to "Español",
        "Allemand" to "Alemán",
        "Italien" to "Italiano",
        "Portugais" to "Portugués",
        "Arabe" to "Árabe",
        "Turc" to "Turco",
        "Néerlandais" to "Neerlandés",
        "Russe" to "Ruso",
        "MULTI" to "Multi",
    )
}
