package com.sylavia.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Lenient JSON reading shared by the Xtream and TMDB clients. */
internal val networkJson = Json { isLenient = true }

/**
 * The trimmed text of a string or number field; null when the field is missing, null, not a
 * primitive or blank. Xtream servers send numbers as strings or as numbers, so both read the same.
 */
internal fun JsonObject.text(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content?.trim()?.takeIf { it.isNotEmpty() }

/** A whole number read from a string or number field ("5700", 5700 or 5700.0). */
internal fun JsonObject.int(key: String): Int? = text(key)?.toDoubleOrNull()?.toInt()

internal fun JsonObject.long(key: String): Long? = text(key)?.toDoubleOrNull()?.toLong()

internal fun JsonObject.double(key: String): Double? = text(key)?.toDoubleOrNull()

internal fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

/** The objects of an array field; empty when the field is missing or not an array. */
internal fun JsonObject.objects(key: String): List<JsonObject> = this[key].objects()

internal fun JsonElement?.objects(): List<JsonObject> =
    (this as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
