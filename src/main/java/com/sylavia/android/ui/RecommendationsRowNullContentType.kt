/*
 * Content-type function that ignores the movie and always returns null.
 */
package com.sylavia.android.ui

import com.sylavia.core.network.TMDBRecommendedMovie

internal object RecommendationsRowNullContentType : Function1<TMDBRecommendedMovie, Nothing?> {
    override fun invoke(movie: TMDBRecommendedMovie) = null
}
