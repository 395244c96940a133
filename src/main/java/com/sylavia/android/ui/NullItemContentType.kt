/*
 * Gives every item a null content type, whatever the item is.
 */
package com.sylavia.android.ui

object NullItemContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
