/*
 * Holds the detail-screen state for one VOD movie group. It picks which language variant is
 * selected, loads Xtream info for that variant with one retry, then looks up TMDB details by TMDB
 * id or IMDB id. Display getters derive their values by preferring TMDB data over Xtream data.
 * Loaded values live in Compose mutable state, so UI reads recompose when load() writes them, and
 * only load() can write them.
 */
package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.sylavia.core.cache.CacheManager
import com.sylavia.core.catalog.LanguageResolver
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.catalog.VODVariant
import com.sylavia.core.model.Account
import com.sylavia.core.model.VODDetails
import com.sylavia.core.network.TMDBCastMember
import com.sylavia.core.network.TMDBClient
import com.sylavia.core.network.TMDBMovieDetails
import com.sylavia.core.network.TMDBRecommendedMovie
import com.sylavia.core.network.TMDBVideo
import com.sylavia.core.network.XtreamClient
import com.sylavia.core.network.xtreamClient
import com.sylavia.presentation.i18n.DetailError

import io.ktor.client.HttpClient

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/**
 * Dettaglio di un film VOD: enrichment Xtream + TMDB per tmdbId con fallback
 * su IMDB ID, gestione delle varianti di lingua.
 */
class VODDetailViewModel(
    val group: VODGroup,
    private val account: Account,
    private val profileId: String,
    private val cacheManager: CacheManager,
    private val httpClient: HttpClient,
    private val userAgent: () -> String?,
    private val tmdbLanguage: String = "en-US",
    preferredLanguages: List<String> = emptyList(),
    private val tmdbClientFactory: () -> TMDBClient = { TMDBClient(httpClient = httpClient, language = tmdbLanguage) },
) {
    // Per ogni lingua: la variante con un resume salvato, altrimenti la prima.
    val languageOptions: List<VODVariant> =
        group.languages.map { lang ->
            val variants = group.qualitiesOf(lang)
            // If no quality of this language has a saved resume position for the profile, the
            // first quality listed for that language is used.
            variants.firstOrNull { cacheManager.resumePosition(it.channel.id, profileId) != null }
                ?: variants.first()
        }

    // Priorità: variante con resume, poi lingua preferita, infine la lingua primaria del gruppo.
    private var selectedVariantState by mutableStateOf(
        group.variants.firstOrNull {
            // This searches every variant, not only languageOptions, so it may select a quality
            // that is not the option shown for its language. For example, a resume saved on an
            // Italian variant wins even if English is the first preferred language.
            cacheManager.resumePosition(it.channel.id, profileId) != null
        }
            ?: preferredLanguages.firstNotNullOfOrNull { preferred ->
                languageOptions.firstOrNull { LanguageResolver.matchesPreferred(it.filterLanguage, preferred) }
            }
            ?: languageOptions.first { it.language == group.primary.language }
    )
    // Assigning a variant only changes the selection. Details stay those of the previous variant
    // until load() runs again.
    var selectedVariant: VODVariant
        get() = selectedVariantState
        set(value) { selectedVariantState = value }

    /** Id dell'opzione di lingua corrispondente alla variante selezionata. */
    val selectedLanguageOptionId: String
        get() = languageOptions.first { it.language == selectedVariant.language }.id

    /** Richiesta di riproduzione per la variante di lingua scelta. */
    fun playRequest(profileId: String): PlayerRequest =
        PlayerRequest.forMovie(group, selectedVariant, profileId)

    private var detailsState by mutableStateOf<VODDetails?>(null)
    var details: VODDetails?
        get() = detailsState
        private set(value) { detailsState = value }

    private var tmdbDetailsState by mutableStateOf<TMDBMovieDetails?>(null)
    var tmdbDetails: TMDBMovieDetails?
        get() = tmdbDetailsState
        private set(value) { tmdbDetailsState = value }

    private var isLoadingState by mutableStateOf(true)
    var isLoading: Boolean
        get() = isLoadingState
        private set(value) { isLoadingState = value }

    // Motivo del fallimento di caricamento: null se il caricamento è riuscito.
    private var errorState by mutableStateOf<DetailError?>(null)
    var error: DetailError?
        get() = errorState
        private set(value) { errorState = value }

    // These are read from the cache on every access rather than held in observable state.
    val hasBookmark: Boolean
        get() = cacheManager.resumePosition(selectedVariant.channel.id, profileId) != null

    val resumeTime: String?
        get() = cacheManager
            .resumePosition(selectedVariant.channel.id, profileId)?.let(::formatResumeTime)

    // load() captures the variant once at the start, so a selection change during the fetch does
    // not mix data. It clears all results first. If account.xtreamClient returns null, no Xtream
    // fetch happens and no error is set, so details stays null and the TMDB step finds no id.
    // isLoading turns false before the TMDB lookup, so Xtream data can be shown while TMDB is
    // still loading.
    suspend fun load() {
        val variant = selectedVariant
        isLoading = true
        error = null
        details = null
        tmdbDetails = null
        val client = account.xtreamClient(userAgent(), httpClient)
        if (client != null) {
            try {
                val fetched = fetchWithRetry(client, variant)
                details = fetched
                // A blank result is still stored in details, but it is reported as a failure.
                if (isBlank(fetched)) error = DetailError.MovieLoadFailed
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of the cancellation
                // being reported as a load failure.
                throw e
            } catch (_: Exception) {
                error = DetailError.MovieLoadFailed
            }
        }
        isLoading = false

        tmdbDetails = try {
            val tmdb = tmdbClientFactory()
            // A TMDB id that is not numeric, such as "tt123", becomes null, and the lookup falls
            // back to the IMDB id.
            val tmdbId = details?.tmdbId?.toIntOrNull()
            val imdbId = details?.imdbId
            when {
                tmdbId != null -> tmdb.fetchMovieDetails(tmdbId)
                imdbId != null -> tmdb.fetchMovieDetailsByImdbId(imdbId)
                else -> null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // A TMDB failure leaves tmdbDetails null without setting error, so the Xtream values
            // are still shown.
            null
        }
    }

    /** Riprova una volta dopo 400 ms e ritorna il primo enrichment non vuoto
     *  tra i due tentativi. */
    private suspend fun fetchWithRetry(client: XtreamClient, variant: VODVariant): VODDetails {
        val first = client.fetchVODInfo(variant.channel.id)
        if (!isBlank(first)) return first
        delay(400)
        val second = client.fetchVODInfo(variant.channel.id)
        // When both attempts are blank, the first result is returned, and load() then flags it.
        return if (isBlank(second)) first else second
    }

    // Cover, cast and release date are not checked, so a response with only those fields still
    // counts as blank.
    private fun isBlank(d: VODDetails): Boolean =
        d.plot == null && d.tmdbId == null && d.imdbId == null && d.genre == null &&
            d.director == null && d.durationSeconds == null && d.rating == null

    // ── Helper di display ────────────────

    val displayTitle: String
        get() = tmdbDetails?.title ?: group.title

    // The backdrop falls back in order: TMDB backdrop, Xtream backdrop, Xtream cover, then the
    // channel logo.
    val displayBackdropURL: String?
        get() = tmdbDetails?.backdropURL
            ?: details?.backdropURL
            ?: details?.coverURL
            ?: selectedVariant.channel.logoURL

    val displayPlot: String?
        get() = tmdbDetails?.overview ?: details?.plot

    val displayDirector: String?
        get() = tmdbDetails?.director ?: details?.director

    val displayGenres: List<String>
        get() {
            val tmdb = tmdbDetails?.genres.orEmpty()
            // An empty TMDB list is treated like a missing one, and the Xtream genre string is
            // split instead.
            if (tmdb.isNotEmpty()) return tmdb
            return splitList(details?.genre)
        }

    val displayCast: List<TMDBCastMember>
        get() {
            val tmdb = tmdbDetails?.cast.orEmpty()
            if (tmdb.isNotEmpty()) return tmdb
            // Xtream gives only names, so the other two cast-member fields are null.
            return splitList(details?.cast).map { TMDBCastMember(it, null, null) }
        }

    /** Anno di rilascio (4 cifre) ricavato da `release_date` TMDB/Xtream. */
    val displayYear: String?
        get() = (tmdbDetails?.releaseDate ?: details?.releaseDate)
            ?.takeIf { it.length >= 4 }?.take(4)

    /** Durata leggibile da minuti TMDB o secondi Xtream. */
    val displayDurationText: String?
        get() {
            // A TMDB runtime of zero or less is ignored. For example, 120 minutes is passed on as
            // 7200 seconds. Xtream seconds are used as they come, with no check for zero.
            tmdbDetails?.runtimeMinutes?.takeIf { it > 0 }
                ?.let { formattedDuration(it * 60) }?.let { return it }
            details?.durationSeconds?.let { return formattedDuration(it) }
            return null
        }

    /** Rating su scala 5 stelle: TMDB vote_average/2, altrimenti stelle Xtream. */
    val displayRating: Double?
        get() {
            // For example, a TMDB voteAverage of 7.6 becomes 3.8 stars. A vote average of zero
            // falls through to the Xtream rating.
            tmdbDetails?.voteAverage?.takeIf { it > 0 }?.let { return it / 2.0 }
            return xtreamStars(details?.rating)
        }

    /** Video correlati da TMDB. */
    val displayVideos: List<TMDBVideo>
        get() = tmdbDetails?.videos.orEmpty()

    /** Film consigliati da TMDB. */
    val displayRecommendations: List<TMDBRecommendedMovie>
        get() = tmdbDetails?.recommendations.orEmpty()
}
