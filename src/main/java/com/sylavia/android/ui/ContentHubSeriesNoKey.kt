/*
 * Gives null for any item; its argument is never read.
 */
package com.sylavia.android.ui

object ContentHubSeriesNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
