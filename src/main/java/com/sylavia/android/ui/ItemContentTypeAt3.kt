/*
 * Looks up the content type of the item at a given list index.
 */
package com.sylavia.android.ui

class ItemContentTypeAt3(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
