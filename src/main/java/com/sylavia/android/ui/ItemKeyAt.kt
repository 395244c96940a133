/*
 * Turns a per-episode key function into an index lookup; an out-of-range index throws.
 */
package com.sylavia.android.ui

import com.sylavia.core.model.Episode

internal class ItemKeyAt(
    private val key: (Episode) -> Any,
    private val items: List<Episode>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
