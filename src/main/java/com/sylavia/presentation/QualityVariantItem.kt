package com.sylavia.presentation

import kotlinx.serialization.Serializable

/**
 * One interchangeable copy of the content being played, offered in the player's quality menu.
 *  - [quality]: the tagged quality label, null when untagged (shown as `qualityDefault`).
 *  - [qualityRank]: lower is better, as in the catalog variants.
 *  - [isBackup]: a backup source of a live channel (labelled `qualityBackup`).
 */
@Serializable
data class QualityVariantItem(
    val contentId: String,
    val streamURL: String,
    val quality: String?,
    val qualityRank: Int,
    val isBackup: Boolean = false,
)
