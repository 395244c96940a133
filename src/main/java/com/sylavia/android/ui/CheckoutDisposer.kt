/*
 * Cancels the held checkout controller when Compose disposes the effect that returned this object.
 */
package com.sylavia.android.ui

import androidx.compose.runtime.DisposableEffectResult

import com.sylavia.presentation.ProCheckoutController

class CheckoutDisposer(private val checkout: ProCheckoutController) : DisposableEffectResult {

    override fun dispose() {
        checkout.cancel()
    }

}
