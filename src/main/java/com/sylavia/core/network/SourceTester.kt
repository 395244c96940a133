package com.sylavia.core.network

import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import io.ktor.client.HttpClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** What a source test found: the number of live channels, movies and series. */
data class SourceTestResult(val liveCount: Int, val vodCount: Int, val seriesCount: Int)

/** The settings page's "test source": reaches a source and counts its content. */
object SourceTester {

    /**
     * Xtream: the account call first (bad credentials or an expired subscription fail there), then
     * the three lists, fetched together. M3U: the playlist, every entry counted as live.
     * Known failures throw [XtreamException] or [M3UException]; an account missing its
     * credentials or its playlist link throws IllegalStateException.
     */
    suspend fun test(account: Account, userAgent: String?, httpClient: HttpClient): SourceTestResult =
        when (account.type) {
            AccountType.Xtream -> {
                val client = xtreamClient(account, userAgent, httpClient)
                    ?: throw IllegalStateException("Incomplete Xtream account")
                client.checkAccount()
                coroutineScope {
                    val live = async { client.liveChannels().size }
                    val vod = async { client.vodItems().size }
                    val series = async { client.seriesList().size }
                    SourceTestResult(live.await(), vod.await(), series.await())
                }
            }
            AccountType.M3U -> {
                val url = account.m3uURL ?: throw IllegalStateException("Missing M3U link")
                SourceTestResult(M3UParser.fetchAndParse(url, userAgent, httpClient).size, 0, 0)
            }
        }
}
