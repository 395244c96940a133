/*
 * Draws a lazy-list section header showing the channels label from the given strings; the scope
 * and index passed in are ignored.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.presentation.i18n.Strings

internal class ChannelsStickyHeader(
    private val strings: Strings,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        SectionHeader(strings.channels)
    }
}
