/*
 * Connects through the login view model. A non-null source is pushed to sync before onSuccess
 * runs; a null source does nothing.
 */
package com.sylavia.android.ui

import com.sylavia.android.PhoneEnvironment
import com.sylavia.presentation.LoginViewModel

internal suspend fun submitLoginCore(
    loginViewModel: LoginViewModel,
    env: PhoneEnvironment,
    onSuccess: () -> Unit,
) {
    val source = loginViewModel.connect()
    if (source != null) {
        env.sync.pushSource(source)
        onSuccess()
    }
}
