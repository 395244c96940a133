/*
 * Tears down the player screen when its disposable effect leaves composition. It stops playback,
 * releases the engine, restores the system bars and screen orientation, and then bumps the
 * watch-progress version.
 */
package com.sylavia.android.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sylavia.android.PhoneState
import com.sylavia.android.platform.player.Media3PlayerEngine
import com.sylavia.presentation.PlayerViewModel

class PlayerScreenDispose(
    private val viewModel: PlayerViewModel,
    private val engine: Media3PlayerEngine,
    private val controller: WindowInsetsControllerCompat?,
    private val activity: Activity?,
    private val previousOrientation: Int?,
    private val state: PhoneState
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stop()
        engine.release()
        // A null controller or activity simply skips that restore step.
        controller?.show(WindowInsetsCompat.Type.systemBars())
        // With no saved orientation, this falls back to unspecified so the system chooses again
        // instead of staying locked.
        activity?.requestedOrientation =
            previousOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Signal that watch progress may have changed.
        state.watchProgressVersion++
    }
}
