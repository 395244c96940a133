package com.sylavia.core.sync

import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime

/** The account and cloud-sync backends of one Supabase project. */
data class SupabaseBackends(val auth: AuthBackend, val cloud: CloudSyncBackend)

/**
 * Builds one Supabase client (Auth, Postgrest, Realtime) and the backends on top of it. Nothing
 * here blocks: the stored session loads in the background.
 *
 * The project URL and anon key are the system properties `zolt.supabase.url` and
 * `zolt.supabase.key`. With [persistSession] the session is kept in the plugin's default store
 * (java.util.prefs on the JVM) and survives restarts; without it (tests) the session and the
 * sign-in code verifier live only in memory, so nothing is shared or left behind.
 */
fun createSupabaseBackends(persistSession: Boolean = true): SupabaseBackends {
    val client = createSupabaseClient(
        supabaseUrl = System.getProperty("zolt.supabase.url", "https://backend.example-app.example"),
        supabaseKey = System.getProperty("zolt.supabase.key", "anon-key"),
    ) {
        install(Auth) {
            if (!persistSession) {
                sessionManager = MemorySessionManager()
                codeVerifierCache = MemoryCodeVerifierCache()
            }
        }
        install(Postgrest)
        install(Realtime)
    }
    return SupabaseBackends(SupabaseAuthBackend(client), SupabaseCloudSyncBackend(client))
}
