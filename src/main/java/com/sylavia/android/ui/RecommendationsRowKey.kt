/*
 * Turns a per-movie key lambda into an index lookup that applies the lambda to items[index].
 */
package com.sylavia.android.ui

import com.sylavia.core.network.TMDBRecommendedMovie

internal class RecommendationsRowKey(
    private val key: (TMDBRecommendedMovie) -> Any,
    private val items: List<TMDBRecommendedMovie>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
