/*
 * Key function that maps every search result to a null key.
 */
package com.sylavia.android.ui

object SearchResultKey : (Any?) -> Any? {
    override fun invoke(group: Any?): Nothing? = null
}
