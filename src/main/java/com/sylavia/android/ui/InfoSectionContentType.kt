/*
 * Turns an item-based content-type function into an index-based one through items[index].
 */
package com.sylavia.android.ui

internal class InfoSectionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
