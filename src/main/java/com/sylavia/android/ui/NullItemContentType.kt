package com.sylavia.android.ui

/**
 * Always returns null, whatever item is passed.
 */
object NullItemContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
