/*
 * Signs out by passing the call straight to the coordinator.
 */
package com.sylavia.android.ui

import com.sylavia.presentation.SyncCoordinator

private suspend fun signOutAction(sync: SyncCoordinator) { sync.signOut() }
