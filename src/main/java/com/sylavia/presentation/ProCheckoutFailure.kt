package com.sylavia.presentation

/** Why a Pro checkout stopped ([ProCheckoutController.failure]). */
enum class ProCheckoutFailure {
    /** No signed-in account, or no usable access token. */
    MustSignIn,

    /** The server says the account already has Pro. */
    AlreadyPro,
    Network,
    Server,
}
