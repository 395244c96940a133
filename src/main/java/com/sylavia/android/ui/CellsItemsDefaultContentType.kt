package com.sylavia.android.ui

/**
 * The default `contentType` lambda for the grid's `items<T>(list)` overload, which gives every
 * item a `null` content type.
 */
object CellsItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all cells share one content type for reuse.
     */
    override fun invoke(item: Any?): Any? = null
}
