/*
 * Draws the item at a lazy-list index by handing it to the cell composable inside a Box of width
 * posterWidth, aligned top-start.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class RailItem(
    private val items: List<Any?>,
    private val cell: @Composable (Any?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before anything is drawn.
        val item = items[index]
        Box(Modifier.width(posterWidth), contentAlignment = Alignment.TopStart) {
            cell(item)
        }
    }
}
