package com.sylavia.android.platform.update

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import java.io.File
import java.net.URI
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * [ApkUpdater] for builds installed outside a store: reads the JSON feed at [feedUrl]
 * (`{"version": "0.1.3", "build": 103, "url": "zolt-0.1.3.apk"}`, the url absolute or relative to
 * the feed), offers a build newer than [currentBuild], downloads it into app storage and installs
 * it through a [PackageInstaller] session. The dismissed version is kept in SharedPreferences.
 */
class DirectApkUpdater(
    private val context: Context,
    private val http: HttpClient,
    private val feedUrl: String,
    override val currentVersion: String,
    private val currentBuild: Int,
    private val log: (String) -> Unit,
) : ApkUpdater {

    /** One entry of the update feed. */
    @Serializable
    private class Feed(val version: String, val build: Int, val url: String)

    private val prefs = context.getSharedPreferences("zolt_update", Context.MODE_PRIVATE)

    /** One file, overwritten by each download. */
    private val apkFile = File(context.filesDir, "updates/update.apk")

    private lateinit var scope: CoroutineScope

    /** The build the last check offered; [download] fetches it. */
    private var offered: Feed? = null

    override var state: ApkUpdateState by mutableStateOf(ApkUpdateState.Idle)
        private set

    override val dismissedVersion: String? get() = prefs.getString(DISMISSED_KEY, null)

    override val isSupported: Boolean = true

    override fun setDismissedVersion(version: String) {
        prefs.edit().putString(DISMISSED_KEY, version).apply()
    }

    override fun start(scope: CoroutineScope) {
        this.scope = scope
        checkFeed()
    }

    override fun onAppOpened(scope: CoroutineScope) {
        this.scope = scope
        // A running check and an update already offered, downloading or downloaded are kept.
        if (state == ApkUpdateState.Idle || state == ApkUpdateState.UpToDate || state == ApkUpdateState.Failed) checkFeed()
    }

    override fun checkNow() = checkFeed()

    private fun checkFeed() {
        // Set before launching, so a second check asked for in the meantime sees it running.
        state = ApkUpdateState.Checking
        launchStep {
            val response = http.get(feedUrl)
            check(response.status.isSuccess()) { "feed: HTTP ${response.status}" }
            val feed = json.decodeFromString<Feed>(response.bodyAsText())
            offered = feed.takeIf { it.build > currentBuild }
            state = offered?.let { ApkUpdateState.Available(it.version) } ?: ApkUpdateState.UpToDate
        }
    }

    override fun download() {
        val feed = offered ?: return
        state = ApkUpdateState.Downloading(feed.version, 0f)
        launchStep {
            withContext(Dispatchers.IO) {
                apkFile.parentFile?.mkdirs()
                http.prepareGet(URI(feedUrl).resolve(feed.url).toString()).execute { response ->
                    check(response.status.isSuccess()) { "apk: HTTP ${response.status}" }
                    val total = response.contentLength() ?: 0L
                    val body = response.bodyAsChannel()
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    apkFile.outputStream().use { out ->
                        while (true) {
                            val n = body.readAvailable(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            // Published per whole percent, the precision the UI shows.
                            if (total > 0 && (done + n) * 100 / total != done * 100 / total) {
                                state = ApkUpdateState.Downloading(feed.version, (done + n).toFloat() / total)
                            }
                            done += n
                        }
                    }
                }
            }
            state = ApkUpdateState.Ready(feed.version)
        }
    }

    override fun install() {
        val version = when (val s = state) {
            is ApkUpdateState.Ready -> s.version
            is ApkUpdateState.NeedsPermission -> s.version
            else -> return
        }
        // "Install unknown apps" is per app from Android 8; the user allows it in Settings and taps
        // Install again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            state = ApkUpdateState.NeedsPermission(version)
            return
        }
        state = ApkUpdateState.Ready(version)
        launchStep {
            withContext(Dispatchers.IO) {
                val installer = context.packageManager.packageInstaller
                val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
                installer.openSession(sessionId).use { session ->
                    session.openWrite("update.apk", 0, apkFile.length()).use { out ->
                        apkFile.inputStream().use { it.copyTo(out) }
                        session.fsync(out)
                    }
                    val status = Intent(statusAction).setPackage(context.packageName)
                    // Mutable: the installer adds the status extras.
                    val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    session.commit(PendingIntent.getBroadcast(context, sessionId, status, flags).intentSender)
                }
            }
        }
    }

    private val statusAction = "${context.packageName}.UPDATE_INSTALL_STATUS"

    /** The installer's answers to a committed session. */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                // The system's confirmation screen; the app context needs a new task to show it.
                PackageInstaller.STATUS_PENDING_USER_ACTION ->
                    IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                        ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                // Success replaces this app; a cancelled confirmation stays Ready to try again.
                PackageInstaller.STATUS_SUCCESS, PackageInstaller.STATUS_FAILURE_ABORTED -> Unit
                else -> {
                    log("Install failed ($status): ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                    state = ApkUpdateState.Failed
                }
            }
        }
    }

    init {
        ContextCompat.registerReceiver(context, statusReceiver, IntentFilter(statusAction), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /** Runs [block] on the started scope; any failure but cancellation is logged and ends in Failed. */
    private fun launchStep(block: suspend () -> Unit) {
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log("Update failed: $e")
                state = ApkUpdateState.Failed
            }
        }
    }

    private companion object {
        const val DISMISSED_KEY = "dismissed_version"
        val json = Json { ignoreUnknownKeys = true }
    }
}
