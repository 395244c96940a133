/*
 * Holds a recommended movie and, when invoked with no arguments, passes its title to onSelect.
 */
package com.sylavia.android.ui

import com.sylavia.core.network.TMDBRecommendedMovie

internal class RecommendationSelectAction(
    private val onSelect: (String) -> Unit,
    private val movie: TMDBRecommendedMovie,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(movie.title)
    }
}
