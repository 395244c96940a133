/*
 * Composes cell for items[index] each time the grid asks for a cell. It first records in the
 * changed flags whether scope and index differ from the last pass, which lets the composer skip
 * the body when they do not. The body runs in a replace group, with trace events only while
 * tracing is on.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package com.sylavia.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * The `itemContent` lambda for the grid's `items<T>(list)` overloads: composes [cell] for the item
 * at the given index.
 *
 * The key function and span are separate objects (see [CellsItemsKey]/[CellsItemsSpan]).
 */
class CellsItemsContent(
    private val items: List<Any?>,
    private val cell: (Any?, Composer, Int) -> Unit,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C542@23993L22:LazyGridDsl.kt#7791vq")
        var changed = changed
        // When mask 6 is unset, the scope's state is unknown, so the composer decides: 4 if scope
        // changed, 2 if not.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // Example: starting from 0 with scope and index unchanged, changed becomes 18; 18 and 147
        // is 18, not 146, so execution is requested.
        if (composer.shouldExecute((changed and 147) != 146, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(699646206, changed, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:542)")
            }
            composer.startReplaceGroup(1870302576)
            sourceInformation(composer, "C*70@3196L8:Cells.kt#997u3a")
            cell(items[index], composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
