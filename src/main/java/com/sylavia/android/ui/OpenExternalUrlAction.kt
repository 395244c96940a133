/*
 * Holds a reference to openExternalUrl as a function value over one string.
 */
package com.sylavia.android.ui

internal val openExternalUrlAction: (String) -> Unit = ::openExternalUrl
