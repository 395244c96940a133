/*
 * Runs the phone app as a single Compose activity. It draws the app root and, while a player
 * request is set on the shared PhoneState, overlays the player on top. Incoming VIEW intents, from
 * launch or from onNewIntent, close any open player and store the link's text as the scanned QR
 * value in that state.
 */
package com.sylavia.android

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.ui.graphics.asImageBitmap
import com.sylavia.android.ui.AppRoot
import com.sylavia.android.ui.PlayerScreen
import com.sylavia.designsystem.ZoltTheme
import com.sylavia.designsystem.components.LocalDSImageLoader
import com.sylavia.presentation.i18n.LocalStrings

class MainActivity : ComponentActivity() {
    /**
     * Lazy because the application object is not reachable while the activity is being
     * constructed; it is first read inside onCreate, after the activity has been attached.
     */
    private val state by lazy { PhoneState((application as ZoltPhoneApp).env) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both system bars are transparent with the dark style, so the content draws behind them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        super.onCreate(savedInstanceState)
        val env = (application as ZoltPhoneApp).env
        // Only a fresh launch checks for updates and reads the intent; a recreated activity gets
        // the same intent again and would otherwise reopen the link.
        if (savedInstanceState == null) {
            env.updater.onAppOpened(env.appScope)
            readQrLink(intent)
        }
        // Decoded once per onCreate; null if the resource cannot be decoded.
        val logoImage = BitmapFactory.decodeResource(resources, R.drawable.zolt_logo)?.asImageBitmap()
        setContent {
            ZoltTheme {
                CompositionLocalProvider(
                    LocalDSImageLoader provides env.imageLoader,
                    LocalStrings provides state.strings,
                ) {
                    Box {
                        AppRoot(state, logoImage)
                        // Box stacks its children, so the player drawn after AppRoot covers it;
                        // clearing playing removes the player, and onDispose then drops the
                        // screen-on flag.
                        state.playing?.let { request ->
                            // Keep the screen on while the player is open; the window flag is
                            // added/cleared with the player route.
                            DisposableEffect(request) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                            }
                            // Keyed by the request so a new request rebuilds the player.
                            key(request) { PlayerScreen(state, request) { state.playing = null } }
                        }
                    }
                }
            }
        }
    }

    /**
     * Later intents delivered to this existing activity go through the same link handling as the
     * launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readQrLink(intent)
    }

    private fun readQrLink(intent: Intent?) {
        // Only a VIEW action that carries data counts as a link; any other intent leaves the state
        // untouched.
        if (intent?.action == Intent.ACTION_VIEW && intent.dataString != null) {
            state.playing = null
            state.scannedQr = intent.dataString
        }
    }
}
