package com.sylavia.presentation

import com.sylavia.core.cache.PlaylistCache
import com.sylavia.core.model.Account
import com.sylavia.core.model.Category
import com.sylavia.core.model.Channel
import com.sylavia.core.model.Series
import com.sylavia.core.network.M3UParser
import com.sylavia.core.network.XtreamClient
import com.sylavia.presentation.i18n.LoadingStage
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

class MainViewModel {

    private val account: Account
    private val scope: CoroutineScope
    private val httpClient: HttpClient
    private val clock: Clock
    private val computeDispatcher: CoroutineDispatcher
    private val accountSignature: String

    private suspend fun fetchXtreamPlaylist(): PlaylistCache {
        val xtream = xtreamClient()
            ?: throw IllegalStateException("Compte Xtream incomplet")
        val stages = 6.0

        // Runs one fetch, then advances the progress bar by its share (the
        // six steps together fill at most 0 → 0.6).
        suspend fun <T> step(stage: LoadingStage, block: suspend () -> T): T {
            // Progress moves only after the request returns, so a failed request never advances
            // the bar.
            val result = block()
            // Each finished request adds 0.1 (0.6 / 6), so six from zero reach 0.6. The cap stops
            // a nonzero start or float drift from passing 0.6.
            loadingProgress = (loadingProgress + 0.6 / stages).coerceAtMost(0.6)
            // Requests finish in any order, so the stage shown is whichever finished last, not the
            // sixth listed.
            loadingStage = stage
            return result
        }

        return coroutineScope {
            // Launch all six requests at once.
            val liveCategoriesDeferred = async { step(LoadingStage.FetchingLiveCategories) { xtream.liveCategories() } }
            val vodCategoriesDeferred = async { step(LoadingStage.FetchingVodCategories) { xtream.vodCategories() } }
            val seriesCategoriesDeferred = async { step(LoadingStage.FetchingSeriesCategories) { xtream.seriesCategories() } }
            val liveChannelsDeferred = async { step(LoadingStage.FetchingLiveChannels) { xtream.liveChannels() } }
            val vodItemsDeferred = async { step(LoadingStage.FetchingVodItems) { xtream.vodItems() } }
            val seriesListDeferred = async { step(LoadingStage.FetchingSeriesList) { xtream.seriesList() } }

            // Categories are always joined live, then VOD, then series, whatever order the
            // requests finish in. If any request fails, coroutineScope cancels the rest and
            // rethrows.
            val categories = liveCategoriesDeferred.await() +
                vodCategoriesDeferred.await() +
                seriesCategoriesDeferred.await()

            buildPlaylist(
                categories = categories,
                live = liveChannelsDeferred.await(),
                vod = vodItemsDeferred.await(),
                series = seriesListDeferred.await()
            )
        }
    }

    private suspend fun fetchM3UPlaylist(): PlaylistCache {
        val url = account.m3uURL
            ?: throw IllegalStateException("Lien M3U manquant")
        val channels = M3UParser.fetchAndParse(url, userAgent, httpClient)
        val categories = M3UParser.extractCategories(channels)
        // An M3U source has no separate VOD or series lists, so every parsed entry goes into live.
        return buildPlaylist(categories, channels, emptyList(), emptyList())
    }

    // Builds the cache; its signature is computed on the compute dispatcher.
    private suspend fun buildPlaylist(
        categories: List<Category>,
        live: List<Channel>,
        vod: List<Channel>,
        series: List<Series>
    ): PlaylistCache {
        // The fetch time is taken before the signature work, so it does not include that time.
        val now = clock.now()
        return PlaylistCache(
            categories = categories,
            live = live,
            vod = vod,
            series = series,
            fetchedAt = now,
            sourceSignature = accountSignature,
            signature = withContext(computeDispatcher) {
                PlaylistSignature.compute(categories, live, vod, series)
            }
        )
    }

    /**
     * Returns null if any credential is missing; a partial client is never built.
     */
    private fun xtreamClient(): XtreamClient? {
        val host = account.host ?: return null
        val port = account.port ?: return null
        val username = account.username ?: return null
        val password = account.password ?: return null
        return XtreamClient(
            host = host,
            port = port,
            username = username,
            password = password,
            userAgent = userAgent,
            httpClient = httpClient
        )
    }
}
