package com.sylavia.core.cache

import java.io.File

/**
 * Byte files named relative to [root] (the app's filesDir/zolt, created by the caller). Shared
 * by [CacheManager], [AccountStore] and [ProfileStore], each under its own file names.
 */
class JvmFileStorage(private val root: File) {
    /** The bytes of [name], or null when the file does not exist. */
    fun read(name: String): ByteArray? {
        val file = File(root, name)
        return if (file.isFile) file.readBytes() else null
    }

    /** Replaces the content of [name] with [bytes]. */
    fun write(name: String, bytes: ByteArray) {
        File(root, name).writeBytes(bytes)
    }

    /** Removes [name]; nothing happens when it does not exist. */
    fun delete(name: String) {
        File(root, name).delete()
    }
}
