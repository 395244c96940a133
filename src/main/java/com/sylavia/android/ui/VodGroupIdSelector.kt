/*
 * A single shared function object that returns a VODGroup's id, typed as Any.
 */
package com.sylavia.android.ui

import com.sylavia.core.catalog.VODGroup

internal object VodGroupIdSelector : (VODGroup) -> Any {
    override fun invoke(item: VODGroup): Any = item.id
}
