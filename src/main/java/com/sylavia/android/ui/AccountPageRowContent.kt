/*
 * Shows a row of two gradient buttons inside a column, one for account security and one for
 * billing. Each button passes the caller's scope, coordinator, language and billing client to
 * openAccount along with its own path.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.sylavia.core.sync.BillingClient
import com.sylavia.designsystem.components.DSGradientButton
import com.sylavia.presentation.SyncCoordinator
import com.sylavia.presentation.i18n.Strings
import kotlinx.coroutines.CoroutineScope

@Composable
private fun ColumnScope.AccountPageRowContent(
    strings: Strings,
    scope: CoroutineScope,
    coordinator: SyncCoordinator,
    client: BillingClient,
    lang: String,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // fullWidth = false keeps each button at its own width so both fit side by side with the
        // 10 dp gap. The two calls differ only in the path, "/security" or "/subscription".
        DSGradientButton(label = strings.accountSecurityLink, onClick = { openAccount(scope, coordinator, lang, client, "/security") }, fullWidth = false)
        DSGradientButton(label = strings.accountBillingLink, onClick = { openAccount(scope, coordinator, lang, client, "/subscription") }, fullWidth = false)
    }
}
