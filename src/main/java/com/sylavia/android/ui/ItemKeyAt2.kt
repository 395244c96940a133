/*
 * Turns a list index into the key of the item there.
 */
package com.sylavia.android.ui

class ItemKeyAt2(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any = key(items[index])
}
