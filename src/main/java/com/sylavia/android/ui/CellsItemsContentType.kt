package com.sylavia.android.ui

/**
 * The `contentType` lambda for the grid's `items<T>(list, …, contentType, …)` overload. Like
 * [CellsItemsKey] but with `contentType`.
 */
class CellsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items given equal content types can reuse each other's composition; indexes outside items
     * throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
