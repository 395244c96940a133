package com.sylavia.core.model

import kotlinx.serialization.Serializable

/** The section a [Category] belongs to. */
@Serializable
enum class ContentType { Live, Vod, Series }
