/*
 * Maps the cloud-sync interface onto the Supabase project's PostgREST tables and Realtime
 * channels. Each fetch selects rows filtered on user_id (and on profile_id for the library and
 * progress tables), decodes them into the private serializable row classes and converts those into
 * model types. Each write builds row objects and upserts them with an onConflict key that names
 * the table's key, so existing rows are replaced rather than rejected. Table and column names come
 * from the companion constants, which keep filters, conflict keys and SerialName annotations in
 * agreement. The atomic channel counter is the only state shared between calls.
 */
package com.sylavia.core.sync

import com.sylavia.core.model.Account
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.model.Profile
import com.sylavia.core.model.ProSubscription
import com.sylavia.core.model.SyncedDevice
import com.sylavia.core.model.WatchProgress
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.postgrest.query.filter.PostgrestFilterBuilder
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * CloudSyncBackend on the Supabase project's PostgREST tables (schema `public`) and Realtime.
 *
 * Every row carries `user_id` (row-level security `user_id = auth.uid()`); each request also
 * filters on it. Tables, with their key in brackets:
 *  - `sources` [user_id, id]: name, account (jsonb: type, host, port, username, password, m3uURL)
 *  - `profiles` [user_id, id]: name, is_child, updated_at
 *  - `favorites`, `watch_later` [user_id, profile_id, content_id]
 *  - `watch_progress` [user_id, profile_id, content_id]: title, stream_url, poster_url, series_id,
 *    series_title, season, episode_number, position_seconds, duration_seconds, updated_at
 *  - `devices` [user_id, id]: name, platform, created_at, last_seen, revoked_at (null = not revoked)
 *  - `subscriptions` [user_id]: plan, status, source, expires_at; written by the billing service
 * Timestamps are ISO-8601 `timestamptz`. `devices`, `profiles` and `subscriptions` are in the
 * Realtime publication.
 */
class SupabaseCloudSyncBackend(private val client: SupabaseClient) : CloudSyncBackend {

    /** Makes each realtime channel topic unique, so a restarted listener never reuses a closing one. */
    private val channelCount = AtomicInteger()

    /**
     * Subscriptions are keyed by user_id alone, so at most one row comes back; firstOrNull turns
     * an empty result into null, meaning the account never had a subscription.
     */
    override suspend fun fetchSubscription(userId: String): ProSubscription? =
        client.postgrest.from(SUBSCRIPTIONS)
            .select { filter { eq(USER_ID, userId) } }
            .decodeList<SubscriptionRow>()
            .firstOrNull()
            ?.let { ProSubscription(it.plan, it.status, it.source, it.expiresAt) }

    override suspend fun fetchSources(userId: String): List<IPTVSource> =
        client.postgrest.from(SOURCES)
            .select { filter { eq(USER_ID, userId) } }
            .decodeList<SourceRow>()
            .map { IPTVSource(it.id, it.name, it.account) }

    override suspend fun upsertSources(sources: List<IPTVSource>, userId: String) {
        // An empty list returns before any request is built, so no empty upsert is sent.
        if (sources.isEmpty()) return
        client.postgrest.from(SOURCES).upsert(sources.map { SourceRow(userId, it.id, it.name, it.account) }) {
            // The conflict target matches the table key, so a source whose (user_id, id) already
            // exists is overwritten with the new name and account instead of failing as a
            // duplicate insert.
            onConflict = "$USER_ID,id"
        }
    }

    override suspend fun deleteSource(id: String, userId: String) {
        // The user_id filter is applied together with the id, so the delete only matches this
        // account's row with that id.
        client.postgrest.from(SOURCES).delete { filter { eq(USER_ID, userId); eq("id", id) } }
    }

    override suspend fun fetchProfiles(userId: String): List<Profile> =
        client.postgrest.from(PROFILES)
            .select { filter { eq(USER_ID, userId) } }
            .decodeList<ProfileRow>()
            .map { Profile(it.id, it.name, it.isChild, it.updatedAt) }

    override suspend fun upsertProfiles(profiles: List<Profile>, userId: String) {
        if (profiles.isEmpty()) return
        val rows = profiles.map { ProfileRow(userId, it.id, it.name, it.isChild, it.updatedAt) }
        client.postgrest.from(PROFILES).upsert(rows) { onConflict = "$USER_ID,id" }
    }

    /** The library rows go first, so a failure part-way leaves the profile for a retry. */
    override suspend fun deleteProfileCascade(id: String, userId: String) {
        // Each table is cleared by its own request, not in one transaction, so a failure leaves
        // the earlier tables already emptied for that profile.
        for (table in listOf(FAVORITES, WATCH_LATER, WATCH_PROGRESS)) {
            client.postgrest.from(table).delete { filter { eq(USER_ID, userId); eq(PROFILE_ID, id) } }
        }
        client.postgrest.from(PROFILES).delete { filter { eq(USER_ID, userId); eq("id", id) } }
    }

    override suspend fun fetchIds(table: LibraryTable, userId: String, profileId: String): Set<String> =
        client.postgrest.from(table.tableName)
            .select { filter { ownedBy(userId, profileId) } }
            .decodeList<LibraryRow>()
            .map { it.contentId }
            .toSet()

    override suspend fun upsertId(table: LibraryTable, id: String, userId: String, profileId: String) {
        // Library rows have no columns beyond their key, so an upsert is only ever an insert of a
        // missing triple.
        client.postgrest.from(table.tableName).upsert(LibraryRow(userId, profileId, id)) {
            onConflict = "$USER_ID,$PROFILE_ID,$CONTENT_ID"
            // With ignoreDuplicates an existing (user_id, profile_id, content_id) row is left
            // untouched, so adding the same favourite twice is a no-op rather than an error.
            ignoreDuplicates = true
        }
    }

    override suspend fun deleteId(table: LibraryTable, id: String, userId: String, profileId: String) {
        client.postgrest.from(table.tableName).delete {
            filter { ownedBy(userId, profileId); eq(CONTENT_ID, id) }
        }
    }

    override suspend fun fetchWatchProgress(userId: String, profileId: String): List<WatchProgress> =
        client.postgrest.from(WATCH_PROGRESS)
            .select { filter { ownedBy(userId, profileId) } }
            .decodeList<ProgressRow>()
            .map {
                // Copies the row field by field into the model; note the column stream_url becomes
                // streamURL and poster_url becomes posterURL.
                WatchProgress(
                    id = it.contentId,
                    title = it.title,
                    streamURL = it.streamUrl,
                    posterURL = it.posterUrl,
                    seriesId = it.seriesId,
                    seriesTitle = it.seriesTitle,
                    season = it.season,
                    episodeNumber = it.episodeNumber,
                    positionSeconds = it.positionSeconds,
                    durationSeconds = it.durationSeconds,
                    updatedAt = it.updatedAt,
                )
            }

    override suspend fun upsertWatchProgress(items: List<WatchProgress>, userId: String, profileId: String) {
        if (items.isEmpty()) return
        val rows = items.map {
            ProgressRow(
                userId, profileId, it.id, it.title, it.streamURL, it.posterURL, it.seriesId, it.seriesTitle,
                it.season, it.episodeNumber, it.positionSeconds, it.durationSeconds, it.updatedAt,
            )
        }
        // The conflict target is the per-profile triple, so saving progress for a content id
        // already stored for that profile replaces its position, duration and updatedAt.
        client.postgrest.from(WATCH_PROGRESS).upsert(rows) { onConflict = "$USER_ID,$PROFILE_ID,$CONTENT_ID" }
    }

    override suspend fun deleteWatchProgress(id: String, userId: String, profileId: String) {
        client.postgrest.from(WATCH_PROGRESS).delete {
            filter { ownedBy(userId, profileId); eq(CONTENT_ID, id) }
        }
    }

    override suspend fun fetchDevices(userId: String): List<SyncedDevice> =
        client.postgrest.from(DEVICES)
            .select { filter { eq(USER_ID, userId) } }
            .decodeList<DeviceRecord>()
            .map { it.toDevice() }

    override suspend fun fetchDevice(id: String, userId: String): SyncedDevice? =
        client.postgrest.from(DEVICES)
            .select { filter { eq(USER_ID, userId); eq("id", id) } }
            .decodeList<DeviceRecord>()
            .firstOrNull()
            ?.toDevice()

    /** Writes every column but revoked_at, which only [revokeDevice] and [clearDeviceRevocation] set. */
    override suspend fun upsertDevice(device: SyncedDevice, userId: String) {
        // createdAt is sent on every upsert, so the stored value is whatever the device passes
        // each time, not only the first one.
        val row = DeviceRow(userId, device.id, device.name, device.platform, device.createdAt, device.lastSeen)
        client.postgrest.from(DEVICES).upsert(row) { onConflict = "$USER_ID,id" }
    }

    override suspend fun deleteDevice(id: String, userId: String) {
        client.postgrest.from(DEVICES).delete { filter { eq(USER_ID, userId); eq("id", id) } }
    }

    override suspend fun revokeDevice(id: String, userId: String) {
        // The timestamp is taken from this device's clock and sent as Instant.toString, an
        // ISO-8601 string; toDevice treats any non-null value as revoked.
        client.postgrest.from(DEVICES).update(buildJsonObject { put(REVOKED_AT, Clock.System.now().toString()) }) {
            filter { eq(USER_ID, userId); eq("id", id) }
        }
    }

    override suspend fun clearDeviceRevocation(id: String, userId: String) {
        // JsonNull is sent explicitly so the column is set to SQL null, which toDevice then
        // reports as isRevoked = false.
        client.postgrest.from(DEVICES).update(buildJsonObject { put(REVOKED_AT, JsonNull) }) {
            filter { eq(USER_ID, userId); eq("id", id) }
        }
    }

    /**
     * One channel per collection, listening to postgres_changes of [table] filtered on user_id.
     * The listener is attached before the join so no change after the join is missed; the channel
     * is removed when collection stops.
     */
    override fun changes(table: RealtimeTable, userId: String): Flow<Unit> = channelFlow {
        // The counter suffix keeps topics distinct across concurrent or restarted collections; for
        // table Devices and user "u1" the first gives "devices-u1-1", the next "devices-u1-2".
        val channel = client.channel("${table.tableName}-$userId-${channelCount.incrementAndGet()}")
        // The server-side filter on user_id limits pushed changes to this account's rows; the
        // schema matches the public tables described above.
        val actions = channel.postgresChangeFlow<PostgresAction>(schema = "public") {
            this.table = table.tableName
            filter(USER_ID, FilterOperator.EQ, userId)
        }
        // UNDISPATCHED starts the collector at once, up to its first suspension, before subscribe
        // runs below. Every action, whether insert, update or delete, becomes one Unit and its
        // payload is dropped, so collectors re-fetch instead of applying the change.
        launch(start = CoroutineStart.UNDISPATCHED) { actions.collect { send(Unit) } }
        try {
            // Suspends until the join completes; awaitCancellation then keeps the flow open until
            // the collector stops or fails.
            channel.subscribe(blockUntilSubscribed = true)
            awaitCancellation()
        } finally {
            // The coroutine is already cancelled here, so NonCancellable is what lets the
            // suspending removeChannel run to completion instead of throwing at once.
            withContext(NonCancellable) { client.realtime.removeChannel(channel) }
        }
    }

    /**
     * Shared filter for the per-profile tables (favorites, watch_later, watch_progress), where a
     * row belongs to one user and one profile.
     */
    private fun PostgrestFilterBuilder.ownedBy(userId: String, profileId: String) {
        eq(USER_ID, userId)
        eq(PROFILE_ID, profileId)
    }

    /**
     * The when is exhaustive without else, so a new LibraryTable entry will not compile until it
     * is mapped to a table here.
     */
    private val LibraryTable.tableName: String
        get() = when (this) {
            LibraryTable.Favorites -> FAVORITES
            LibraryTable.WatchLater -> WATCH_LATER
        }

    private val RealtimeTable.tableName: String
        get() = when (this) {
            RealtimeTable.Devices -> DEVICES
            RealtimeTable.Profiles -> PROFILES
            RealtimeTable.Subscriptions -> SUBSCRIPTIONS
        }

    /**
     * Only the presence of revokedAt decides isRevoked; the revocation time itself is not passed
     * on.
     */
    private fun DeviceRecord.toDevice() =
        SyncedDevice(id, name, platform, createdAt, lastSeen, isRevoked = revokedAt != null)

    /**
     * account holds the jsonb column and is decoded straight into Account by its serializer.
     */
    @Serializable
    private data class SourceRow(
        @SerialName(USER_ID) val userId: String,
        val id: String,
        val name: String,
        val account: Account,
    )

    /**
     * updatedAt travels as a timestamptz string and is decoded into an Instant.
     */
    @Serializable
    private data class ProfileRow(
        @SerialName(USER_ID) val userId: String,
        val id: String,
        val name: String,
        @SerialName("is_child") val isChild: Boolean,
        @SerialName("updated_at") val updatedAt: Instant,
    )

    /**
     * All three fields form the table key, so the row class doubles as the upsert payload and the
     * decode target.
     */
    @Serializable
    private data class LibraryRow(
        @SerialName(USER_ID) val userId: String,
        @SerialName(PROFILE_ID) val profileId: String,
        @SerialName(CONTENT_ID) val contentId: String,
    )

    /**
     * Nullable fields are the optional series and poster columns; the position and duration
     * columns must be present for a row to decode.
     */
    @Serializable
    private data class ProgressRow(
        @SerialName(USER_ID) val userId: String,
        @SerialName(PROFILE_ID) val profileId: String,
        @SerialName(CONTENT_ID) val contentId: String,
        val title: String,
        @SerialName("stream_url") val streamUrl: String,
        @SerialName("poster_url") val posterUrl: String?,
        @SerialName("series_id") val seriesId: String?,
        @SerialName("series_title") val seriesTitle: String?,
        val season: Int?,
        @SerialName("episode_number") val episodeNumber: Int?,
        @SerialName("position_seconds") val positionSeconds: Double,
        @SerialName("duration_seconds") val durationSeconds: Double,
        @SerialName("updated_at") val updatedAt: Instant,
    )

    /** The columns a device writes about itself. */
    @Serializable
    private data class DeviceRow(
        @SerialName(USER_ID) val userId: String,
        val id: String,
        val name: String,
        val platform: String,
        @SerialName("created_at") val createdAt: Instant,
        @SerialName("last_seen") val lastSeen: Instant,
    )

    /**
     * The read shape of a device row: unlike DeviceRow it carries revoked_at and has no userId,
     * and revokedAt defaults to null when the column is absent.
     */
    @Serializable
    private data class DeviceRecord(
        val id: String,
        val name: String,
        val platform: String,
        @SerialName("created_at") val createdAt: Instant,
        @SerialName("last_seen") val lastSeen: Instant,
        @SerialName(REVOKED_AT) val revokedAt: Instant? = null,
    )

    /**
     * Only plan is required; status, source and expires_at default to null so a row without them
     * still decodes.
     */
    @Serializable
    private data class SubscriptionRow(
        val plan: String,
        val status: String? = null,
        val source: String? = null,
        @SerialName("expires_at") val expiresAt: Instant? = null,
    )

    /**
     * These are const because SerialName annotation arguments must be compile-time constants;
     * changing a column name here changes the filters, conflict keys and JSON names together.
     */
    private companion object {
        const val USER_ID = "user_id"
        const val PROFILE_ID = "profile_id"
        const val CONTENT_ID = "content_id"
        const val REVOKED_AT = "revoked_at"
        const val SOURCES = "sources"
        const val PROFILES = "profiles"
        const val FAVORITES = "favorites"
        const val WATCH_LATER = "watch_later"
        const val WATCH_PROGRESS = "watch_progress"
        const val DEVICES = "devices"
        const val SUBSCRIPTIONS = "subscriptions"
    }
}
