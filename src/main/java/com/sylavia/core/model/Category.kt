package com.sylavia.core.model

import kotlinx.serialization.Serializable

/** One playlist category of the live, VOD or series section ([type]). */
@Serializable
data class Category(
    val id: String,
    val name: String,
    val type: ContentType,
)
