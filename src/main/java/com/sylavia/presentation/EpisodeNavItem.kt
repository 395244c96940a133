package com.sylavia.presentation

import kotlinx.serialization.Serializable

/**
 * One episode in the player's episode navigation.
 *  - [label]: the short code, e.g. "S1 E3".
 *  - [qualityVariants]: the episode's interchangeable copies, null when there is only one.
 */
@Serializable
data class EpisodeNavItem(
    val contentId: String,
    val label: String,
    val streamURL: String,
    val title: String,
    val qualityVariants: List<QualityVariantItem>?,
    val season: Int,
    val episodeNumber: Int,
)
