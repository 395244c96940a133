package com.sylavia.core.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** JSON format of every stored file; unknown keys are skipped so older files still load. */
internal val storedJson = Json { ignoreUnknownKeys = true }

/** Decodes [name] with [serializer]; null when the file is missing or unreadable. */
internal fun <T> JvmFileStorage.readJson(name: String, serializer: KSerializer<T>): T? {
    val bytes = read(name) ?: return null
    return runCatching { storedJson.decodeFromString(serializer, bytes.decodeToString()) }.getOrNull()
}

/** Writes [value] to [name] as JSON. */
internal fun <T> JvmFileStorage.writeJson(name: String, serializer: KSerializer<T>, value: T) {
    write(name, storedJson.encodeToString(serializer, value).encodeToByteArray())
}
