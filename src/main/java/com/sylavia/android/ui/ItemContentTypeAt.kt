/*
 * Adapts a per-episode content-type function into an index lookup over a fixed episode list.
 */
package com.sylavia.android.ui

import com.sylavia.core.model.Episode

internal class ItemContentTypeAt(
    private val contentType: (Episode) -> Any?,
    private val items: List<Episode>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
