package com.sylavia

import com.sylavia.android.ZoltPhoneApp
import com.sylavia.core.model.Account
import com.sylavia.core.model.AccountType
import com.sylavia.core.model.IPTVSource
import com.sylavia.stubs.BillingQrStub
import com.sylavia.stubs.IptvStub
import com.sylavia.stubs.SupabaseStub
import com.sylavia.stubs.TmdbStub
import com.sylavia.stubs.UpdateFeedStub
import java.io.File
import java.util.prefs.Preferences

/**
 * The stand-ins of stubs/ on 127.0.0.1, started once per Robolectric sandbox, and the app's
 * settings pointed at them. Call [start] from a `@BeforeClass`: Robolectric runs it before it
 * creates ZoltPhoneApp from the manifest, whose onCreate builds the environment from these settings.
 */
object AppHarness {
    /** The IPTV server: the sample catalog, or the catalog file given by -Dlaunch.catalog. */
    val iptv = IptvStub(File(System.getProperty("launch.catalog", "stubs/data/iptv/catalog.json"))).start()
    val tmdb = TmdbStub(File("stubs/data/tmdb/tmdb.json")).start()
    val supabase = SupabaseStub().start()
    val billingQr = BillingQrStub(supabase).start()
    val updateFeed = UpdateFeedStub(File("stubs/data/update")).start()

    /**
     * Points every `zolt.*` setting at this sandbox's stand-ins (again on each call, as another
     * sandbox may have pointed them at its own) and drops stored sessions.
     */
    fun start(): AppHarness {
        mapOf(
            "zolt.tmdb.url" to tmdb.baseUrl,
            "zolt.tmdb.imageUrl" to tmdb.imageBaseUrl,
            "zolt.youtube.imageUrl" to tmdb.imageBaseUrl,
            "zolt.supabase.url" to supabase.url,
            "zolt.supabase.key" to supabase.anonKey,
            "zolt.billing.url" to billingQr.url,
            "zolt.qr.url" to billingQr.url,
            "zolt.termsUrl" to "${billingQr.url}/terms",
            "zolt.update.feed" to updateFeed.feedUrl,
            // Nothing here has a host name to look up; a lookup would fail here instead of going out.
            "zolt.dns.url" to "${iptv.baseUrl}/dns-query",
        ).forEach { (key, value) -> System.setProperty(key, value) }
        clearSessions()
        return this
    }

    /**
     * Removes the Supabase sessions that supabase-kt keeps in java.util.prefs (keys
     * `sb-127-0-0-1:{port}-session`), so no test or run starts signed in by an earlier one.
     * Call it between tests too: the app of the next test loads what the last one stored.
     */
    fun clearSessions() {
        val root = Preferences.userRoot()
        root.keys().filter { it.startsWith("sb-127-0-0-1:") }.forEach(root::remove)
        root.flush()
    }

    /** Saves the IPTV stand-in as the active Xtream source through the app's own store. */
    fun addIptvSource(app: ZoltPhoneApp) {
        val source = IPTVSource(
            id = "SAMPLE",
            name = "Sample",
            account = Account(
                AccountType.Xtream, "http://127.0.0.1", iptv.port, iptv.username, iptv.password,
            ),
        )
        app.env.accountStore.upsertSource(source)
        app.env.accountStore.setActiveSourceId(source.id)
    }
}
