package com.sylavia.presentation

/** Why a QR sign-in stopped. */
enum class QRLoginFailure {
    Network,

    /** The scanned link is not a Zolt sign-in code. */
    NotZoltCode,

    /** Approving another device needs this one signed in. */
    MustSignIn,

    /** This device's own session could not be verified. */
    SessionUnavailable,

    /** Signing in by code needs this device signed out. */
    AlreadySignedIn,

    /** The code has expired or was already used. */
    InvalidCode,
    Server,
}
