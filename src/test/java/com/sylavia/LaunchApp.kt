package com.sylavia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sylavia.android.MainActivity
import com.sylavia.android.ZoltPhoneApp
import com.sylavia.stubs.ShadowGmsBarcodeScanning
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test (its name is outside Surefire's default includes): runs the app under
 * Robolectric on the stand-ins and saves what the screen shows. `mvn -B test -Dtest=LaunchApp`
 * with, optionally, -Dlaunch.seconds (how long it runs, 5), -Dlaunch.png (target/launch.png),
 * -Dlaunch.catalog (IPTV catalog file), -Dlaunch.source=sample (the IPTV stand-in saved as the
 * source, and a profile, first), -Dlaunch.qr (a link delivered as a VIEW intent),
 * -Dlaunch.scan (what the code scanner reads).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi", shadows = [ShadowGmsBarcodeScanning::class])
class LaunchApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStubs() {
            AppHarness.start()
        }
    }

    @Test
    fun launch() {
        val app = ApplicationProvider.getApplicationContext<ZoltPhoneApp>()
        ShadowGmsBarcodeScanning.scannedLink = System.getProperty("launch.scan")
        if (System.getProperty("launch.source") == "sample") {
            AppHarness.addIptvSource(app)
            app.env.profileCoordinator.createProfile("Demo", isKids = false)
        }
        val intent = System.getProperty("launch.qr")
            ?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
            ?: Intent(Intent.ACTION_MAIN)
        intent.setClass(app, MainActivity::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

        // The app loads over the network from the stand-ins: let real time pass along with the looper's.
        // Robolectric's window has no surface, so its traversals measure but never draw; Compose
        // measures changed content (lazy grid items, and with them their effects) in dispatchDraw,
        // so each step draws the window as a display would.
        val root = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val steps = (System.getProperty("launch.seconds", "5").toDouble() * 10).toInt()
        repeat(steps) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            root.draw(Canvas(bitmap))
        }

        bitmap.eraseColor(0)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("launch.png", "target/launch.png")).absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity started (${root.width}x${root.height}); screen saved to ${out.path}")
    }
}
