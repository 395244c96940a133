package com.sylavia.android.ui

/**
 * The `key` lambda for the grid's `items<T>(list, key)` overload: maps an index to the key of the
 * item at that position.
 */
class CellsItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
