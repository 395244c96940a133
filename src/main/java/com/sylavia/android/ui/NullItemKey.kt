/*
 * A shared function that ignores its argument and always returns null.
 */
package com.sylavia.android.ui

internal object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
