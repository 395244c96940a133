package com.sylavia.core.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.util.concurrent.TimeUnit

/**
 * Builds the app's one shared Ktor client: Xtream, M3U, TMDB, the source test, images and the
 * updater all go through it.
 *  - OkHttp engine, resolving host names through [CloudflareDns].
 *  - 15 s to connect and 30 s between two reads; there is no total limit, because a large Xtream
 *    list or an update download may take longer than that.
 *  - Non-2xx answers do not throw: each caller checks the status itself.
 */
fun createHttpClient(): HttpClient = HttpClient(OkHttp) {
    expectSuccess = false
    engine {
        config {
            dns(CloudflareDns)
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
        }
    }
}
