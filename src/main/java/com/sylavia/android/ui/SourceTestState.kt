/*
 * Outcome of a source test: in progress, a successful result, or the caught exception.
 */
package com.sylavia.android.ui

import com.sylavia.core.network.SourceTestResult

internal sealed interface SourceTestState {
    data object Testing : SourceTestState
    data class Success(val result: SourceTestResult) : SourceTestState
    data class Failure(val error: Exception) : SourceTestState
}
