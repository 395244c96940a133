/*
 * Turns a per-category content-type function into one looked up by list index.
 */
package com.sylavia.android.ui

import com.sylavia.core.model.Category

class ContentHubVodContentTypeAt(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
