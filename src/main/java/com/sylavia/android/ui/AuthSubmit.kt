/*
 * Runs one sign-up or sign-in through the coordinator and raises isSubmitting around the call. It
 * closes only if a session exists afterward.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.MutableState
import com.sylavia.presentation.SyncCoordinator

private suspend fun authSubmit(
    sync: SyncCoordinator,
    onClose: () -> Unit,
    isSubmitting: MutableState<Boolean>,
    isSignUp: MutableState<Boolean>,
    email: MutableState<String>,
    password: MutableState<String>,
) {
    isSubmitting.value = true
    // Only the email is trimmed; the password is sent unchanged.
    if (isSignUp.value) sync.signUp(email.value.trim(), password.value)
    else sync.signIn(email.value.trim(), password.value)
    isSubmitting.value = false
    if (sync.session != null) onClose()
}
