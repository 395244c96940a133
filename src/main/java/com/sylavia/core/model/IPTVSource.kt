package com.sylavia.core.model

import kotlinx.serialization.Serializable

/**
 * A named source the user added, wrapping one [Account]. Its [id] keys the active source and the
 * cloud copy; the same object is pushed to the cloud as is.
 */
@Serializable
data class IPTVSource(
    val id: String,
    val name: String,
    val account: Account,
)
