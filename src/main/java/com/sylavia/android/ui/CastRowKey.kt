/*
 * Turns an item-based key function into an index-based one through items[index].
 */
package com.sylavia.android.ui

internal class CastRowKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
