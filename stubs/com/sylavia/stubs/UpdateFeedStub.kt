// Stands in for the in-app update server (downloads.player-vendor.example/updates/android/): the
// update feed JSON and the APK it names. Point zolt.update.feed at [feedUrl].
package com.sylavia.stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * Serves the files of [folder] by name on 127.0.0.1 (random port): the feed `latest.json`
 * (see stubs/data/update: `version`, `build`, and the APK `url`, here relative to the feed) and
 * the APK files it names. The offered version is whatever that feed file says.
 */
class UpdateFeedStub(private val folder: File) {
    private var server: EmbeddedServer<*, *>? = null

    var port: Int = 0
        private set

    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** The feed, for zolt.update.feed. */
    val feedUrl: String get() = "$baseUrl/latest.json"

    fun start(): UpdateFeedStub {
        val engine = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/{name}") {
                    val file = File(folder, call.parameters["name"]!!)
                    if (file.isFile) call.respondFile(file) else call.respond(HttpStatusCode.NotFound)
                }
            }
        }.start(wait = false)
        server = engine
        port = runBlocking { engine.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        server?.stop(0, 1000)
        server = null
    }
}
