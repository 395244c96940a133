package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.sylavia.core.catalog.LanguageResolver
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.SeriesVariant
import com.sylavia.core.model.Account
import com.sylavia.core.model.Episode
import com.sylavia.core.model.SeriesDetails
import com.sylavia.core.network.TMDBCastMember
import com.sylavia.core.network.TMDBClient
import com.sylavia.core.network.TMDBRecommendedMovie
import com.sylavia.core.network.TMDBTVDetails
import com.sylavia.core.network.TMDBVideo
import com.sylavia.core.network.XtreamClient
import com.sylavia.core.network.xtreamClient
import com.sylavia.presentation.i18n.DetailError
import com.sylavia.presentation.i18n.Strings
import com.sylavia.presentation.i18n.StringsFr

import io.ktor.client.HttpClient

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

class SeriesDetailViewModel(
    val group: SeriesGroup,
    private val account: Account,
    private val httpClient: HttpClient,
    private val userAgent: () -> String?,
    private val tmdbLanguage: String = "en-US",
    preferredLanguages: List<String> = emptyList(),
    /** Récupère la position sauvegardée (s) d'un épisode (reprise). */
    private val resumePosition: (String) -> Double? = { null },
    /** Fabrique du client TMDB, surchargeable. */
    private val tmdbClientFactory: () -> TMDBClient = {
        TMDBClient(httpClient = httpClient, language = tmdbLanguage)
    },
) {
    /** Une option par langue distincte (première qualité de chaque langue). */
    val languageOptions: List<SeriesVariant> =
        group.languages.map { lang -> group.qualitiesOf(lang).first() }

    /** Variante sélectionnée : première langue préférée disponible (matchée sur le label
     *  de filtre `filterLanguage`), sinon la langue du groupe primaire. */
    var selectedVariant by mutableStateOf(
        preferredLanguages.firstNotNullOfOrNull { preferred ->
            languageOptions.firstOrNull { LanguageResolver.matchesPreferred(it.filterLanguage, preferred) }
        }
            ?: languageOptions.first { it.language == group.primary.language },
    )

    /** Option de la version actuellement affichée (matérialisée pour `selected`). */
    val selectedLanguageOptionId: String get() =
        languageOptions.first { it.language == selectedVariant.language }.id

    var details by mutableStateOf<SeriesDetails?>(null); private set
    var tmdbDetails by mutableStateOf<TMDBTVDetails?>(null); private set
    var episodes by mutableStateOf<List<Episode>>(emptyList()); private set
    /** Épisodes par id d'option des autres qualités de la langue sélectionnée. */
    private var otherQualityEpisodes by mutableStateOf<Map<String, List<Episode>>>(emptyMap())
    var isLoading by mutableStateOf(true); private set
    var error by mutableStateOf<DetailError?>(null); private set

    var selectedSeasonIndex by mutableIntStateOf(0)

    /** Saisons distinctes présentes, triées. */
    val seasons: List<Int> get() = episodes.map { it.season }.distinct().sorted()

    val currentSeasonEpisodes: List<Episode>
        get() {
            // An index past the last season, for example while episodes are still empty after a
            // reset, gives an empty list instead of throwing.
            val seasonNumber = seasons.getOrNull(selectedSeasonIndex) ?: return emptyList()
            return episodes.filter { it.season == seasonNumber }
        }

    val seasonsLabel: String
        get() {
            val count = seasons.size
            // Zero seasons still reads "1 saison". Three seasons read "3 saisons".
            return if (count > 1) "$count saisons" else "${count.coerceAtLeast(1)} saison"
        }

    /** Charge les détails Xtream et les épisodes, puis les métadonnées TMDB. */
    suspend fun load() {
        // Snapshot of the variant being loaded. Every fetch below uses it, so changing
        // selectedVariant while this suspends cannot mix two variants in one load.
        val loadingVariant = selectedVariant
        isLoading = true
        error = null
        details = null
        tmdbDetails = null
        episodes = emptyList()
        otherQualityEpisodes = emptyMap()
        selectedSeasonIndex = 0

        // A null client means the account cannot serve series, so loading stops before any fetch.
        val client = xtreamClient(account, userAgent(), httpClient)
        if (client == null) {
            error = DetailError.SeriesUnavailableForAccount
            isLoading = false
            return
        }

        // L'info de série peut revenir vide : fetchWithRetry retente une fois.
        try {
            val result = fetchWithRetry(client, loadingVariant)
            details = result.first
            episodes = result.second.sortedWith(compareBy({ it.season }, { it.episodeNumber }))
            // Details are still kept here. Only a response empty on both sides counts as a
            // failure.
            if (result.first.isBlank && result.second.isEmpty()) error = DetailError.SeriesLoadFailed
        } catch (e: CancellationException) {
            // Ne pas avaler l'annulation : on la propage.
            throw e
        } catch (_: Exception) {
            error = DetailError.SeriesLoadFailed
        }
        isLoading = false

        // TMDB : tmdbId Xtream direct, sinon recherche par titre.
        tmdbDetails = try {
            val tmdb = tmdbClientFactory()
            // A missing or non-numeric tmdbId falls through to the title search. A lookup by id
            // that returns null does too.
            val tmdbId = details?.tmdbId?.toIntOrNull()
            val byId = if (tmdbId != null) tmdb.fetchTVDetails(tmdbId) else null
            byId ?: tmdb.searchTVDetails(group.title)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) { null }

        // Épisodes des autres qualités de la même langue : fetchSeriesInfo par option,
        // best-effort.
        val others = mutableListOf<Pair<String, List<Episode>>>()
        for (option in group.qualitiesOf(loadingVariant.language)
            .filter { it.id != loadingVariant.id }
        ) {
            try {
                val result = client.fetchSeriesInfo(option.series.id)
                others.add(option.id to result.second)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Option ignorée en cas d'échec.
            }
        }
        // Assigned once after the loop, so qualitiesOf never sees a partly filled map. Options
        // that failed are simply absent.
        otherQualityEpisodes = others.toMap()
    }

    /**
     * Qualités interchangeables d'un épisode dans la langue sélectionnée ;
     * null s'il n'y en a qu'une.
     */
    fun qualitiesOf(episode: Episode): List<QualityVariantItem>? {
        // The selected option uses the episode itself. Other options are matched on season and
        // episode number, and options with no loaded match are dropped.
        val items = group.qualitiesOf(selectedVariant.language).mapNotNull { option ->
            val found =
                if (option.id == selectedVariant.id) episode
                else otherQualityEpisodes[option.id]?.firstOrNull {
                    it.season == episode.season && it.episodeNumber == episode.episodeNumber
                }
            found?.let {
                QualityVariantItem(
                    contentId = it.id,
                    streamURL = it.streamURL,
                    quality = option.quality,
                    qualityRank = option.qualityRank,
                )
            }
        }
        // Fewer than two playable qualities means there is nothing to choose, hence null.
        return if (items.size > 1) items else null
    }

    /**
     * Fetch d'info de série avec un nouvel essai après 400 ms si la réponse est vide.
     * Garde le premier résultat si le second est vide aussi.
     */
    private suspend fun fetchWithRetry(
        client: XtreamClient,
        variant: SeriesVariant,
    ): Pair<SeriesDetails, List<Episode>> {
        val seriesId = variant.series.id
        val first = client.fetchSeriesInfo(seriesId)
        // Either non-empty details or at least one episode is enough to skip the retry.
        if (first.first.isBlank.not() || first.second.isNotEmpty()) return first
        delay(400)
        val second = client.fetchSeriesInfo(seriesId)
        // When both attempts are empty, the first result is returned, not the second.
        return if (second.first.isBlank && second.second.isEmpty()) first else second
    }

    // Only these six fields decide emptiness. Cover and backdrop fields are not checked.
    private val SeriesDetails.isBlank: Boolean
        get() = plot == null && tmdbId == null && genre == null
            && director == null && rating == null && cast == null

    /** Construit la PlayerRequest d'un épisode de la variante courante. */
    fun playRequest(
        episode: Episode,
        profileId: String,
        strings: Strings = StringsFr,
    ): PlayerRequest =
        PlayerRequest.forEpisode(
            episode = episode,
            episodes = episodes,
            seriesTitle = group.title,
            profileId = profileId,
            posterURL = selectedVariant.series.coverURL,
            seriesId = episode.seriesId,
            strings = strings,
            qualities = ::qualitiesOf,
            resumePosition = resumePosition,
        )

    // Meta combinée (TMDB prioritaire, fallback Xtream)
    val displayTitle: String get() = tmdbDetails?.title ?: group.title
    // Falls back from the TMDB backdrop to the Xtream backdrop, then the Xtream cover, then the
    // series cover.
    val displayBackdropURL: String? get() =
        tmdbDetails?.backdropURL ?: details?.backdropURL ?: details?.coverURL ?: selectedVariant.series.coverURL
    val displayPlot: String? get() = tmdbDetails?.overview ?: details?.plot
    val displayCreator: String? get() = tmdbDetails?.creator ?: details?.director
    val displayGenres: List<String> get() =
        tmdbDetails?.genres?.takeIf { it.isNotEmpty() } ?: splitList(details?.genre)
    val displayCast: List<TMDBCastMember>
        get() = tmdbDetails?.cast?.takeIf { it.isNotEmpty() }
            ?: splitList(details?.cast).map { TMDBCastMember(it, null, null) }
    // "2019-05-01" gives "2019". A date string shorter than four characters gives null.
    val displayYear: String? get() =
        (tmdbDetails?.firstAirDate ?: details?.releaseDate)?.take(4)?.takeIf { it.length >= 4 }
    // TMDB scores out of 10 are halved to a 5-star scale, so 8.4 becomes 4.2. A score of 0 counts
    // as missing.
    val displayRating: Double? get() =
        tmdbDetails?.voteAverage?.takeIf { it > 0 }?.let { it / 2.0 }
            ?: xtreamStars(details?.rating)
    val displayVideos: List<TMDBVideo>
        get() = tmdbDetails?.videos ?: emptyList()
    val displayRecommendations: List<TMDBRecommendedMovie>
        get() = tmdbDetails?.recommendations ?: emptyList()

    companion object {
        /** Titre d'épisode sans le préfixe `SxxEyy` ni les séparateurs qui le suivent ; titre brut si rien ne reste. */
        fun episodeDisplayTitle(title: String): String {
            // The match is case-sensitive and accepts up to two season digits and three episode
            // digits. "S01E02 - Pilot" gives "Pilot", while "S01E02" alone is returned unchanged.
            val match = Regex("""S\d{1,2}E\d{1,3}""").find(title) ?: return title
            val rest = title.substring(match.range.last + 1)
                .trim { it == ' ' || it == '-' || it == '–' || it == '—' }
            return rest.ifEmpty { title }
        }
    }
}
