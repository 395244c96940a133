package com.sylavia.android.ui

// Default content type for cast items: every item shares the same (null) type.
internal object CastRowNullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores the item; declaring Nothing? lets it stand in for any (Any?) -> Any? content-type
     * function.
     */
    override fun invoke(item: Any?): Nothing? = null
}
