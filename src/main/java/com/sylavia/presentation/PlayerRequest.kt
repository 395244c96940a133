package com.sylavia.presentation

import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.LiveVariant
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.catalog.VODVariant
import com.sylavia.core.model.Episode
import com.sylavia.core.model.WatchProgress
import com.sylavia.presentation.i18n.Strings
import com.sylavia.presentation.i18n.StringsFr

import kotlinx.serialization.Serializable

/**
 * Ce à quoi une session de lecture se résout : identifiant + URL + titre pour lire,
 * et les données du bandeau de reprise. Une fiche sait fabriquer la sienne
 * (`forMovie`, `forResume`, `forLiveGroup`, `forEpisode`).
 *
 * `posterURL` est optionnel : c'est une donnée d'AFFICHAGE de reprise.
 */
@Serializable
data class PlayerRequest(
    val contentId: String,
    val title: String,
    val streamURL: String,
    val resumable: Boolean,
    val profileId: String,
    val posterURL: String? = null,
    /** Contexte série (bandeau de reprise). Null hors contexte série. */
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val seriesEpisodes: List<EpisodeNavItem>? = null,
    val qualityChoiceKey: String? = null,
    /** Variantes qualité du groupe (multi-sources) — null hors contexte qualité. */
    val qualityVariants: List<QualityVariantItem>? = null,
    val season: Int? = null,
    val episodeNumber: Int? = null,
) {
    companion object {
        const val STARTUP_TIMEOUT_MS = 15_000L

        /**
         * Quality variants are offered only when the shown language has more than one quality; a
         * single variant leaves the list null. The shown variant's id and URL are played under the
         * group title.
         */
        fun forMovie(group: VODGroup, shown: VODVariant, profileId: String) = PlayerRequest(
            contentId = shown.channel.id,
            title = group.title,
            streamURL = shown.channel.streamURL,
            resumable = true,
            profileId = profileId,
            posterURL = shown.channel.logoURL,
            qualityVariants = group.qualitiesOf(shown.language)
                .takeIf { it.size > 1 }
                ?.map { QualityVariantItem(it.channel.id, it.channel.streamURL, it.quality, it.qualityRank) },
        )

        /**
         * Built from saved progress alone, with no episode list and no quality variants, so a
         * resumed item offers neither episode navigation nor a quality choice.
         */
        fun forResume(item: WatchProgress, profileId: String) = PlayerRequest(
            contentId = item.id,
            title = item.title,
            streamURL = item.streamURL,
            resumable = true,
            profileId = profileId,
            posterURL = item.posterURL,
            seriesId = item.seriesId,
            seriesTitle = item.seriesTitle,
            season = item.season,
            episodeNumber = item.episodeNumber,
        )

        /** Lecture live de la variante `shown` ; le groupe porte la clé de choix qualité.
         *  Les sources backup figurent parmi les variantes. Non reprenable. */
        fun forLiveGroup(group: LiveChannelGroup, shown: LiveVariant, profileId: String) = PlayerRequest(
            contentId = shown.channel.id,
            title = if (group.version == null) group.title else "${group.title} · ${group.version}",
            streamURL = shown.channel.streamURL,
            resumable = false,
            profileId = profileId,
            posterURL = shown.channel.logoURL,
            qualityChoiceKey = group.id,
            qualityVariants = group.variants
                .takeIf { it.size > 1 }
                ?.map { QualityVariantItem(it.channel.id, it.channel.streamURL, it.quality, it.qualityRank, it.isBackup) },
        )

        /** Contrat lecteur pour les épisodes d'un écran fiche série, triés par saison puis épisode. */
        fun episodeNavItems(
            episodes: List<Episode>,
            seriesTitle: String,
            strings: Strings = StringsFr,
            qualities: (Episode) -> List<QualityVariantItem>? = { null },
        ): List<EpisodeNavItem> =
            episodes.sortedWith(compareBy({ it.season }, { it.episodeNumber }))
                .map { episode ->
                    EpisodeNavItem(
                        contentId = episode.id,
                        label = "S${episode.season} E${episode.episodeNumber}",
                        streamURL = episode.streamURL,
                        title = strings.episodeTitle(seriesTitle, episode.episodeNumber),
                        qualityVariants = qualities(episode),
                        season = episode.season,
                        episodeNumber = episode.episodeNumber,
                    )
                }

        /**
         * Episode navigation covers the whole list, sorted by season then episode, and uses the
         * same qualities function as the played episode.
         */
        fun forEpisode(
            episode: Episode,
            episodes: List<Episode>,
            seriesTitle: String,
            profileId: String,
            posterURL: String?,
            seriesId: String,
            strings: Strings = StringsFr,
            qualities: (Episode) -> List<QualityVariantItem>? = { null },
            resumePosition: (String) -> Double? = { null },
        ) = run {
            // Computed once and reused for both the resume lookup and qualityVariants, so the two
            // always come from the same list.
            val alternates = qualities(episode)
            // La variante qui a une position de reprise est lue en priorité.
            val resumeVariant = alternates?.firstOrNull { resumePosition(it.contentId) != null }
            // With no variant holding a resume position, or no variants at all, the episode's own
            // id and URL are played. When several hold one, the first in list order wins. The
            // title carries the episode number only, not the season.
            PlayerRequest(
                contentId = resumeVariant?.contentId ?: episode.id,
                title = strings.episodeTitle(seriesTitle, episode.episodeNumber),
                streamURL = resumeVariant?.streamURL ?: episode.streamURL,
                resumable = true,
                profileId = profileId,
                posterURL = posterURL,
                seriesId = seriesId,
                seriesTitle = seriesTitle,
                seriesEpisodes = episodeNavItems(episodes, seriesTitle, strings, qualities),
                qualityVariants = alternates,
                season = episode.season,
                episodeNumber = episode.episodeNumber,
            )
        }
    }
}
