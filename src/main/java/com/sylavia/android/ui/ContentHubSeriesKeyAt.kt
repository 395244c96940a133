/*
 * Turns a per-category key function into one looked up by list index.
 */
package com.sylavia.android.ui

import com.sylavia.core.model.Category

class ContentHubSeriesKeyAt(
    private val key: (Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
