package com.sylavia.android.ui

// Default content type for info chips: every item shares the same (null) type.
internal object InfoSectionNullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every chip shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
