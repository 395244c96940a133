/*
 * Supplies the Brazilian Portuguese text for every entry the Strings contract declares, as one
 * stateless object that callers read through that interface. Fixed labels are plain vals holding
 * literal text, while entries that need runtime values are functions that splice their arguments
 * into a Portuguese template and return a new string. Nothing is cached or mutated, so the object
 * can be read from any thread and in any order. The only lookup structure is the content-language
 * map at the end, which turns language names found in catalog data into Portuguese display names.
 */
package com.sylavia.presentation.i18n

/**
 * Being an object, there is exactly one instance, and every member overrides Strings, so adding an
 * entry to the interface forces a matching Portuguese entry here before the code compiles.
 */
object StringsPt : Strings {

    /**
     * Language tag with a region subtag, distinguishing Brazilian from European Portuguese; the
     * remaining text uses Brazilian vocabulary such as "celular" and "Baixar".
     */
    override val languageCode = "pt-BR"

    override val cancel = "Cancelar"
    override val save = "Salvar"
    override val delete = "Excluir"
    override val add = "Adicionar"
    override val retry = "Tentar novamente"
    /**
     * The trailing ellipsis is the single Unicode character, not three periods, and the other
     * in-progress labels in this object follow the same convention.
     */
    override val loading = "Carregando…"
    override val or = "ou"
    override val noResults = "Nenhum resultado"
    override val none = "Nenhum"
    override val unknownError = "Erro desconhecido."
    /**
     * The noun is singular only when count is exactly 1: itemCount(1) gives "1 item", while
     * itemCount(0) gives "0 itens" and itemCount(12) gives "12 itens", and negative counts also
     * take the plural branch.
     */
    override fun itemCount(count: Int): String = "$count ${if (count == 1) "item" else "itens"}"
    override fun nextProgram(title: String) = "A seguir: $title"
    /**
     * There is no singular branch here or in qualityCount below, so the plural noun is appended to
     * whatever count is passed, for example versionCount(3) giving "3 versões".
     */
    override fun versionCount(count: Int) = "$count versões"
    override fun qualityCount(count: Int) = "$count qualidades"
    /**
     * The time arrives already formatted as text and is placed after "às", the Portuguese form for
     * a clock time, so resumeAt("20:15") yields "Continuar às 20:15".
     */
    override fun resumeAt(time: String) = "Continuar às $time"
    /**
     * The season number is rendered with Kotlin's default Int formatting, with no padding, so
     * season(2) yields "Temporada 2".
     */
    override fun season(number: Int) = "Temporada $number"

    override val liveTv = "Canais de TV"
    override val movies = "Filmes"
    override val series = "Séries"
    override val channels = "Canais"
    override val allChannels = "Todos os canais"
    override val allMovies = "Todos os filmes"
    override val allSeries = "Todas as séries"
    override val favorites = "Favoritos"
    override val continueWatching = "Continuar assistindo"
    override val watchLater = "Assistir mais tarde"
    override val moreTab = "Mais"
    override val library = "Biblioteca"
    override val category = "Categoria"
    override val categories = "Categorias"
    override val catalogHome = "Início"
    override val search = "Buscar"
    override val close = "Fechar"
    override val settings = "Configurações"
    override val account = "Conta"
    override val manageAccount = "Gerenciar conta"
    override val switchProfile = "Trocar de perfil"
    override val signOut = "Sair"
    override val useZoltAccount = "Usar uma conta Zolt"
    override val localProfile = "Perfil local"
    override val syncing = "Sincronizando…"
    override val connectedAccount = "Conta conectada"
    override val allLanguages = "Todos os idiomas"
    override val searchChannel = "Buscar um canal…"
    override val searchMovie = "Buscar um filme…"
    override val searchSeries = "Buscar uma série…"
    /**
     * Unlike the three search placeholders above, this prompt has no trailing ellipsis and lists
     * all three content types in one sentence.
     */
    override val searchEverything = "Busque um canal, um filme ou uma série"
    override val emptyFavoritesTitle = "Nenhum favorito"
    override val emptyFavoritesText = "Adicione canais, filmes ou séries aos favoritos para encontrá-los aqui."
    override val emptyWatchLaterTitle = "Nada para assistir mais tarde"
    override val emptyWatchLaterText = "Adicione filmes ou séries pela página de detalhes para encontrá-los aqui."
    override val emptyContinueTitle = "Nada em andamento"
    override val emptyContinueText = "Os filmes e episódios que você começar a assistir aparecerão aqui."
    override val refreshingCatalog = "Atualizando o catálogo…"
    override val loadingCatalog = "Carregando o catálogo…"
    override val loadingCatalogDefault = "Canais, filmes e séries"
    /**
     * The stage labels are short noun phrases without ellipses, and stageCategories holds the same
     * text as categories but is a separate key, so either can change without affecting the other.
     */
    override val stageReadingCache = "Lendo o cache"
    override val stageConnecting = "Conectando ao servidor"
    override val stageDownloadingPlaylist = "Baixando a playlist"
    override val stageCategories = "Categorias"
    override val stagePreparingCatalog = "Preparando o catálogo"
    override val stageFinalizing = "Finalizando"
    /**
     * Shown as a plain sentence; it contains no interpolation, so it does not depend on the actual
     * catalog size.
     */
    override val loadingMayTakeMinutes = "Um catálogo grande pode levar vários minutos para carregar."
    override val catalogRefreshFailed = "Não foi possível atualizar a playlist."

    /**
     * Movie and series variants differ only in grammatical gender: "filme" is masculine, giving
     * "Adicionados" and "avaliados", while "série" is feminine, giving "Adicionadas" and
     * "avaliadas", which is why the interface keeps separate keys for them.
     */
    override val recentlyAddedMovies = "Adicionados recentemente"
    override val recentlyAddedSeries = "Adicionadas recentemente"
    override val trendingNow = "Em alta"
    override val topRatedMovies = "Mais bem avaliados"
    override val topRatedSeries = "Mais bem avaliadas"
    override val seeAllMovies = "Ver todos os filmes"
    override val seeAllSeries = "Ver todas as séries"
    override val seeAll = "Ver tudo"

    override val noProgram = "Sem programação"
    override val resume = "Retomar"
    override val start = "Começar"
    override val play = "Assistir"
    override val inFavorites = "Nos meus favoritos"
    override val addToFavorites = "Adicionar aos favoritos"
    /**
     * List names quoted inside labels use typographic curly quotes rather than straight ASCII
     * quotes, and the same style recurs in the remove-from labels and elsewhere below.
     */
    override val inWatchLater = "Em “Assistir mais tarde”"
    override val removeFromFavorites = "Remover dos favoritos"
    override val addToWatchLater = "Adicionar a “Assistir mais tarde”"
    override val removeFromWatchLater = "Remover de “Assistir mais tarde”"
    override val removeFromContinueWatching = "Remover de “Continuar assistindo”"
    override val viewSeries = "Ver a série"
    override val directedBy = "Direção"
    override val createdBy = "Criação"
    override val cast = "Elenco"
    override val videos = "Vídeos"
    override val youMightAlsoLike = "Você também pode gostar"
    override val episodes = "Episódios"
    override val noEpisodes = "Nenhum episódio encontrado."
    override val synopsis = "Sinopse"
    override val genres = "Gêneros"
    override val originalVersion = "Versão original"
    /**
     * Abbreviated episode prefix.
     */
    override val episodeShort = "Ep."
    override val movieLoadFailed = "Não foi possível carregar os detalhes do filme."
    override val seriesUnavailableForAccount = "Os detalhes da série não estão disponíveis para este tipo de conta."
    override val seriesLoadFailed = "Não foi possível carregar os detalhes da série."

    override val aspectAuto = "Automático"
    override val aspectFill = "Preencher a tela"
    override val aspectStretch = "Esticar"
    /**
     * Each menu formatter prefixes a caller-supplied label, for example audioMenu("Português")
     * giving "Áudio: Português"; the track, mode or quality text is inserted unchanged and is not
     * translated here.
     */
    override fun audioMenu(track: String) = "Áudio: $track"
    override fun subtitlesMenu(track: String) = "Legendas: $track"
    override fun aspectMenu(mode: String) = "Imagem: $mode"
    override val qualityDefault = "Normal"
    /**
     * Written in lower case, unlike the capitalised labels around it.
     */
    override val qualityBackup = "reserva"
    override fun qualityMenu(label: String) = "Qualidade: $label"
    /**
     * Both quality labels are inserted verbatim, so qualityFallbackNotice("1080p", "720p") yields
     * "1080p indisponível, mudando para 720p".
     */
    override fun qualityFallbackNotice(from: String, to: String) = "$from indisponível, mudando para $to"
    override val playerOptions = "Opções de reprodução"
    override val playbackSpeed = "Velocidade"
    override val playbackFailed = "Não foi possível reproduzir o stream."
    /**
     * The detail string is appended after the colon as given, so any text it carries, in whatever
     * language, appears unchanged.
     */
    override fun playbackFailedDetail(detail: String) = "Falha na reprodução: $detail"
    override val streamTimeout = "O stream não respondeu a tempo."
    override val tooManyConnections = "Conexão recusada pelo servidor (limite de telas simultâneas atingido). Feche os outros players e tente novamente em alguns segundos."
    override val cannotOpenStream = "Não foi possível abrir o stream. Isso costuma acontecer por um limite de telas simultâneas ou um stream temporariamente indisponível. Tente novamente em alguns segundos."

    override val editSource = "Editar a fonte"
    override val addSource = "Adicionar uma fonte"
    override val sourceNameOptional = "Nome da fonte (opcional)"
    /**
     * Kept as the protocol name rather than translated, next to the translated label for the M3U
     * option.
     */
    override val xtreamCodes = "Xtream Codes"
    override val m3uPlaylist = "Playlist M3U"
    /**
     * Placeholder text that shows the expected scheme, host and port shape; loginInvalidHost
     * repeats the same example so the hint and the error stay consistent.
     */
    override val hostPlaceholder = "Host (ex.: http://meuservidor.com:8080)"
    override val m3uUrlPlaceholder = "https://exemplo.com/playlist.m3u8"
    override val username = "Nome de usuário"
    override val password = "Senha"
    override val signIn = "Entrar"
    /**
     * The e-mail is interpolated verbatim into the middle of the sentence, and the text tells the
     * user to add a source.
     */
    override fun signedInWithoutSource(email: String) = "Conectado como $email. Esta conta ainda não tem fonte IPTV: adicione uma."
    override val signInWithZoltAccount = "Entrar com uma conta Zolt"

    override val updateReadyTitle = "Atualização pronta"
    /**
     * The version string is inserted as given, with no prefix added, so callers control whether it
     * carries a leading "v" or not.
     */
    override fun updateReadyText(version: String) = "A versão $version foi baixada. Reinicie o Zolt Player para instalá-la, ou ela será instalada na próxima vez que você fechar o app."
    override val restartToUpdate = "Reiniciar"
    override val later = "Mais tarde"

    override val proTitle = "Zolt PRO"
    override val proUpgradeTitle = "Assine o Zolt PRO"
    override val proUpgradeSubtitle = "Aproveite o Zolt sem limites, em todas as suas telas."
    /**
     * These three status formatters take an already formatted date, so date order and separators
     * come from the caller; proStatusCanceled differs from proStatusUntil only by the
     * "(cancelado)" suffix.
     */
    override fun proStatusUntil(date: String) = "PRO até $date"
    override fun proStatusTrial(date: String) = "Teste grátis até $date"
    override fun proStatusCanceled(date: String) = "PRO até $date (cancelado)"
    override val proStatusFree = "Versão gratuita"
    override val proStatusLifetime = "PRO vitalício"
    /**
     * The free-tier limit of 5 is written into the sentence itself rather than passed as a
     * parameter, so a change to the enforced limit also needs this text and proReasonWatchLater
     * updated by hand.
     */
    override val proReasonFavorites = "Você atingiu o limite de 5 favoritos da versão gratuita."
    override val proReasonWatchLater = "Você atingiu o limite de 5 títulos em “Assistir depois” da versão gratuita."
    override val proReasonSources = "A versão gratuita é limitada a uma fonte IPTV."
    override val proReasonProfiles = "A versão gratuita é limitada a um perfil."
    override val proBenefitSync = "Sincronização entre todos os seus dispositivos"
    override val proBenefitProgress = "Retomar reprodução e salvar progresso"
    /**
     * The figure 100 appears literally here and again in favoritesFull and watchLaterFull, so all
     * three texts must be kept in step with each other.
     */
    override val proBenefitLists = "Até 100 favoritos e 100 títulos para assistir depois"
    override val proBenefitSources = "Várias fontes IPTV"
    override val proBenefitProfiles = "Vários perfis"
    override val proPlanMonthly = "Mensal"
    override val proPlanYearly = "Anual"
    override val proPlanLifetime = "Vitalício"
    override val proPerMonth = "por mês"
    override val proPerYear = "por ano"
    override val proOneTime = "pagamento único"
    /**
     * The 7-day trial length is literal in both the long and short variants.
     */
    override val proTrial = "7 dias de teste grátis"
    override val proTrialShort = "7 dias grátis"
    override val proComingSoon = "Pagamento disponível em breve"
    override val proStartTrial = "Começar o teste grátis"
    override val proBuy = "Comprar"
    override val proSubscribe = "Assinar"
    override val proCurrentPlan = "Plano atual"
    /**
     * Text only; the cancellation it announces is not performed by this object.
     */
    override val proLifetimeUpgradeNotice = "Sua assinatura atual será cancelada no pagamento, sem reembolso do período em curso."
    override val proWaitingForPayment = "Aguardando o pagamento… Conclua no seu navegador."
    override val proPaymentSuccess = "Obrigado! O Zolt PRO está ativo."
    override val proReopenPayment = "Reabrir a página de pagamento"
    override val proRenewalNotice = "Renovação automática, cancele quando quiser."
    override val proOneTimeNotice = "Pagamento único, sem renovação."
    override val proTermsAccept = "Ao continuar, você aceita os termos de venda."
    override val proCheckoutNetwork = "Não foi possível conectar. Verifique sua rede e tente novamente."
    override val proCheckoutFailed = "Não foi possível abrir o pagamento. Tente novamente em instantes."
    override val proAlreadyPro = "Sua conta já é PRO."
    override val proNeedsAccount = "É preciso uma conta Zolt para assinar o PRO."
    override val listFullTitle = "Lista cheia"
    override val favoritesFull = "Você atingiu 100 favoritos. Remova alguns para adicionar outros."
    override val watchLaterFull = "Você atingiu 100 títulos em “Assistir depois”. Remova alguns para adicionar outros."
    override val proRefresh = "Atualizar"
    override val proUpgrade = "Assinar o PRO"
    override val proCardText = "Sincronização entre dispositivos, retomar reprodução, listas maiores, várias fontes e perfis."
    override val subscriptionTypeLabel = "Tipo de assinatura"
    override val subscriptionPeriodLabel = "Período"
    override val subscriptionTypeClassic = "Clássico"
    override val proPlanGift = "Oferecido"
    /**
     * The plan name is wrapped in parentheses after "PRO", so passing proPlanMonthly yields "PRO
     * (Mensal)" and passing proPlanGift yields "PRO (Oferecido)".
     */
    override fun subscriptionTypePro(plan: String) = "PRO ($plan)"
    override fun subscriptionTrialUntil(date: String) = "Teste grátis até $date"
    /**
     * Date and price are both preformatted by the caller, so currency symbols and decimal
     * separators appear exactly as supplied, as in "Renovação em <date> (<price>)".
     */
    override fun subscriptionRenewal(date: String, price: String) = "Renovação em $date ($price)"
    override fun subscriptionAccessUntil(date: String) = "Acesso até $date"
    override val subscriptionCancelTrial = "Cancelar o período de teste"
    override val subscriptionCancel = "Cancelar a assinatura"
    override val subscriptionChangePlan = "Mudar de plano"
    override val subscriptionPortalFailed = "Não foi possível abrir a página de gerenciamento. Tente novamente em instantes."

    override val qrTitle = "Entrar com código QR"
    override val qrSignInButton = "Entrar com código QR"
    override val qrScanButton = "Escanear um código QR"
    override val qrScanHint = "Aponte a câmera para o código QR exibido na sua TV ou no seu computador."
    override val qrWaitingForApproval = "Aguardando confirmação no outro dispositivo…"
    override val qrFailureNotZolt = "Este não é um código QR da Zolt."
    override val qrConnectDeviceButton = "Conectar um telefone"
    override val qrShowHintRequester = "Escaneie este código com a câmera do seu telefone, entre na sua conta Zolt e aceite o pedido."
    override val qrShowHintApprover = "No seu telefone, abra o Zolt IPTV Player, escolha “Escanear um código QR” e escaneie este código para entrar na sua conta."
    override val qrSigningIn = "Entrando…"
    /**
     * The device name is placed between curly quotes inside a question, and any quote characters
     * already in the name are inserted unchanged.
     */
    override fun qrConfirmTitle(device: String) = "Permitir o login de “$device”?"
    override val qrConfirmMessage = "Este dispositivo terá acesso à sua conta Zolt. Permita apenas se você acabou de iniciar esta solicitação."
    override val qrAllow = "Permitir"
    override val qrDeny = "Recusar"
    override val qrApprovedMessage = "Login permitido."
    override val qrSignedInMessage = "Você está conectado."
    override val qrDeniedMessage = "Login recusado."
    override val qrExpiredMessage = "O código QR expirou."
    override val qrNewCode = "Novo código QR"
    override val qrFailureNetwork = "Não foi possível entrar. Verifique sua rede e tente novamente."
    override val qrFailureMustSignIn = "Entre primeiro na sua conta Zolt neste dispositivo para permitir este login."
    override val qrFailureSession = "Não foi possível verificar sua sessão. Tente novamente em instantes."
    override val qrFailureAlreadySignedIn = "Este dispositivo já está conectado a uma conta. Saia para usar este código QR."
    override val qrFailureInvalid = "Este código QR não é mais válido."
    override val qrFailureServer = "Ocorreu um erro. Tente novamente."
    /**
     * Left identical to the English form, since "OK" is commonly used as is in Brazilian
     * Portuguese interfaces.
     */
    override val ok = "OK"

    override val updatesTitle = "Atualizações"
    override val updatesText = "Versão instalada e instalação das novas versões do Zolt Player."
    override fun appVersion(version: String) = "Versão $version"
    override val autoUpdateToggle = "Instalar atualizações automaticamente"
    override val checkForUpdates = "Procurar atualizações"
    override val updateChecking = "Procurando atualizações…"
    override val updateUpToDate = "O Zolt Player está atualizado."
    override val updateCheckFailed = "Não foi possível procurar atualizações. Tente mais tarde."
    override val updateAvailableTitle = "Atualização disponível"
    override fun updateAvailableText(version: String) = "A versão $version do Zolt Player está disponível. Quer baixá-la?"
    override val downloadUpdate = "Baixar"
    override val installUpdate = "Instalar"
    /**
     * The TV and phone variants differ only in the device noun, "a TV" or "o celular"; each is a
     * separate function so the grammatical article can change with the noun.
     */
    override fun updateReadyTvText(version: String) = "A versão $version foi baixada. Instale agora: a TV vai pedir sua confirmação."
    override fun updateReadyPhoneText(version: String) = "A versão $version foi baixada. Instale agora: o celular vai pedir sua confirmação."
    /**
     * The settings path is written with arrow characters between menu names, and the TV and phone
     * variants give different paths.
     */
    override val updateInstallPermission = "Permita que o Zolt instale apps nas configurações da TV (Apps → Segurança e restrições → Fontes desconhecidas) e tente de novo."
    override val updateInstallPermissionPhone = "Permita que o Zolt instale apps nas configurações do celular (Apps → Acesso especial a apps → Instalar apps desconhecidos) e tente de novo."
    override fun updateDownloading(version: String) = "Baixando a versão $version"
    override val updatingApp = "Atualizando o Zolt Player…"
    override val installingUpdate = "Instalando a atualização…"
    override val updatesUnavailable = "Atualizações indisponíveis: o app não está rodando a partir da instalação."

    override val recoveringAccount = "Recuperando sua conta Zolt…"
    override val syncingAccount = "Sincronizando a conta…"

    override val loginMissingFields = "Preencha todos os campos."
    /**
     * Repeats the hostPlaceholder example so the error shows the same expected shape.
     */
    override val loginInvalidHost = "Host inválido. Formato esperado: http://meuservidor.com:8080"
    override val loginInvalidM3UUrl = "Link M3U inválido."

    override val xtreamHostUnreachable = "Não foi possível acessar o servidor. Verifique o host e a porta."
    override val xtreamInvalidCredentials = "Credenciais inválidas."
    override val xtreamMalformedResponse = "Resposta inesperada do servidor."
    override val xtreamSubscriptionExpired = "Esta assinatura expirou."
    override val m3uUnreachable = "Não foi possível baixar a playlist. Verifique o link."
    override val m3uMalformed = "Este link não contém uma playlist M3U válida."

    override val editProfile = "Editar o perfil"
    override val newProfile = "Novo perfil"
    override val profileExplanation = "Cada perfil mantém seus próprios favoritos, sua lista “Assistir mais tarde” e seu progresso de reprodução, independentemente dos outros perfis da conta."
    override val profileName = "Nome do perfil"
    override val childProfile = "Perfil infantil (menores de 18)"
    override val createProfile = "Criar o perfil"
    override val deleteProfileConfirm = "Excluir este perfil? Os favoritos, a lista e o progresso serão perdidos definitivamente."
    override val deleteThisProfile = "Excluir este perfil"
    /**
     * The suffix is appended after a space, so childProfileName("Casa") yields "Casa (infantil)",
     * and an empty name yields " (infantil)" with a leading space.
     */
    override fun childProfileName(name: String) = "$name (infantil)"

    override val child = "Infantil"
    override val zoltAccount = "Conta Zolt"
    override val createAccountTab = "Criar uma conta"
    override val email = "E-mail"
    /**
     * The 6-character minimum is stated in the label text and again in authWeakPassword; both are
     * fixed text with no parameter.
     */
    override val passwordMinLength = "Senha (mínimo de 6 caracteres)"
    override val confirmPassword = "Confirmar a senha"
    override val createTheAccount = "Criar a conta"
    override val accountOptionalNote = "Opcional: sem conta, tudo fica salvo apenas neste dispositivo. Entrar permite sincronizar fontes, favoritos, assistir mais tarde e progresso entre vários dispositivos."
    override val passwordsDontMatch = "As senhas não coincidem."
    override val accountCreatedConfirmEmail = "Conta criada. Verifique seu e-mail para confirmar o endereço antes de entrar."
    override val authInvalidCredentials = "E-mail ou senha inválidos."
    override val authEmailAlreadyRegistered = "Já existe uma conta com este e-mail."
    override val authWeakPassword = "Senha muito fraca (mínimo de 6 caracteres)."
    override val authEmailConfirmationRequired = "Confirme seu e-mail antes de entrar."
    override val authNetworkUnavailable = "Não foi possível acessar o servidor. Verifique sua conexão."
    override val authAccountDisabled = "Esta conta foi desativada."

    override val syncInProgress = "Sincronização em andamento…"
    override val syncDescription = "Fontes, favoritos, assistir mais tarde e progresso são sincronizados entre seus dispositivos."
    override val manageAccountTitle = "Gerenciar minha conta"
    override val manageAccountText = "Senha, e-mail, faturas e exclusão da conta são gerenciados na sua área da conta on-line."
    override val accountSecurityLink = "Senha e endereço de e-mail"
    override val accountBillingLink = "Assinatura e faturas"
    override val devicesTitle = "Dispositivos"
    override val devicesText = "Dispositivos conectados a esta conta. Você pode desconectar um remotamente; a desconexão é imediata ou leva alguns segundos."
    override fun lastActive(date: String) = "Última atividade: $date"
    override val signOutTitle = "Sair"
    override val signOutText = "Este dispositivo volta a funcionar apenas localmente; seus dados continuam na nuvem para os outros dispositivos."
    override val deleteMyAccount = "Excluir minha conta"

    override val devicesLoadFailed = "Não foi possível carregar os dispositivos."
    override val devicesRevokeFailed = "Não foi possível desconectar este dispositivo."
    override val noDevices = "Nenhum dispositivo registrado por enquanto."
    override val thisDevice = "Este dispositivo"
    override val windowsPc = "PC com Windows"
    override val unknownDevice = "Dispositivo"
    override val disconnect = "Desconectar"

    override val sourcesTitle = "Fontes IPTV"
    override val sourcesText = "Você pode salvar várias fontes; apenas uma fica ativa por vez."
    override val userAgentText = "Enviado no lugar do User-Agent padrão nas requisições ao seu servidor IPTV (API e streams de vídeo). Útil se o seu provedor exigir um cliente específico para autorizar as conexões. Deixe vazio para voltar ao comportamento padrão."
    /**
     * Example User-Agent value shown as a placeholder hint; it is never sent by this object.
     */
    override val userAgentPlaceholder = "Ex.: VLC/3.0.20 LibVLC/3.0.20"
    override val activate = "Ativar"
    override val testInProgress = "Testando…"
    /**
     * The count arrives as a String, so any number formatting such as thousands separators is the
     * caller's choice, and the plural "itens" is used for every value.
     */
    override fun testResultM3U(items: String) = "$items itens"
    /**
     * Counts are joined with a middle dot, so testResultXtream("120", "45", "8") yields "120
     * canais · 45 filmes · 8 séries".
     */
    override fun testResultXtream(channels: String, movies: String, series: String) =
        "$channels canais · $movies filmes · $series séries"
    override val testHostUnreachable = "Host inacessível"
    override val testInvalidCredentials = "Credenciais inválidas"
    override val testMalformedResponse = "Resposta inesperada do servidor"
    override val testSubscriptionExpired = "Assinatura expirada"
    override val testPlaylistUnreachable = "Playlist inacessível"
    override val testPlaylistInvalid = "Playlist M3U inválida"

    override val languageTitle = "Idioma"
    override val languageText = "Idioma da interface do aplicativo."
    override val languageAutomatic = "Automático (idioma do sistema)"

    /**
     * Keys are French language names plus the uppercase token "MULTI", and values are their
     * Portuguese display names; Kotlin's Map lookup matches keys exactly, so "Néerlandais" needs
     * its accent and matching case, and any name missing from the map makes get return null. mapOf
     * keeps insertion order when iterated.
     */
    override val contentLanguageNames = mapOf(
        "Français" to "Francês",
        "Anglais" to "Inglês",
        "Espagnol" to "Espanhol",
        "Allemand" to "Alemão",
        "Italien" to "Italiano",
        "Portugais" to "Português",
        "Arabe" to "Árabe",
        "Turc" to "Turco",
        "Néerlandais" to "Holandês",
        "Russe" to "Russo",
        "MULTI" to "Multi",
    )
}
