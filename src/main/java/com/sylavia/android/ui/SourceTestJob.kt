package com.sylavia.android.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.sylavia.android.PhoneState
import com.sylavia.core.model.IPTVSource
import com.sylavia.core.network.SourceTester
import com.sylavia.presentation.MainViewModel
import java.util.concurrent.CancellationException

// Tests a source and records the outcome under its id. A CancellationException is rethrown;
// any other exception is logged and stored as a `Failure`.
internal class SourceTestJob(
    private val testStates: SnapshotStateMap<String, SourceTestState>,
    private val source: IPTVSource,
    private val viewModel: MainViewModel,
    private val appState: PhoneState,
) {
    suspend fun run() {
        testStates[source.id] = try {
            SourceTestState.Success(
                SourceTester.test(source.account, viewModel.userAgent, appState.env.httpClient),
            )
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            appendSourceTestLog(source, cause)
            SourceTestState.Failure(cause)
        }
    }
}
