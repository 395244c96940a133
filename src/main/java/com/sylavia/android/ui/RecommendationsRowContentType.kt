/*
 * Turns a per-movie content-type lambda into an index lookup, where invoke(index) passes
 * items[index] to it.
 */
package com.sylavia.android.ui

import com.sylavia.core.network.TMDBRecommendedMovie

internal class RecommendationsRowContentType(
    private val contentType: (TMDBRecommendedMovie) -> Any?,
    private val items: List<TMDBRecommendedMovie>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
