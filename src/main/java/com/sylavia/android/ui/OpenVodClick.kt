/*
 * Click handler that calls the dismiss callback first, then opens its VOD group through the
 * actions.
 */
package com.sylavia.android.ui

import com.sylavia.core.catalog.VODGroup

internal class OpenVodClick(
    private val onDismiss: () -> Unit,
    private val actions: ContentActions,
    private val group: VODGroup,
) : Function0<Unit> {
    override fun invoke() {
        onDismiss()
        actions.openVOD(group)
    }
}
