// Stands in for the ML Kit code scanner of Google Play services (GmsBarcodeScanning): the camera
// scanning screen that Robolectric does not have. A Robolectric shadow, used through
// @Config(shadows = [ShadowGmsBarcodeScanning::class]): a scan reads [ShadowGmsBarcodeScanning.scannedLink]
// as a QR code, or is cancelled (as when the user backs out) while that is null.
package com.sylavia.stubs

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Every client [GmsBarcodeScanning] hands out is a scanner that answers at once from [scannedLink]. */
@Implements(GmsBarcodeScanning::class)
class ShadowGmsBarcodeScanning {
    companion object {
        /** What the next scan reads; null cancels the scan. Set by the test or the start (-Dlaunch.scan). */
        @JvmStatic
        var scannedLink: String? = null

        @Implementation
        @JvmStatic
        fun getClient(context: Context): GmsBarcodeScanner = Scanner

        @Implementation
        @JvmStatic
        fun getClient(context: Context, options: GmsBarcodeScannerOptions): GmsBarcodeScanner = Scanner
    }

    /** Completes each scan immediately: the code read, or cancelled. */
    private object Scanner : GmsBarcodeScanner {
        override fun startScan(): Task<Barcode> =
            scannedLink?.let { Tasks.forResult(Barcode(QrCode(it))) } ?: Tasks.forCanceled()

        override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    }

    /** A QR code holding [text], with no position in a camera frame. */
    private class QrCode(private val text: String) : BarcodeSource {
        override fun getFormat(): Int = Barcode.FORMAT_QR_CODE
        override fun getValueType(): Int = Barcode.TYPE_TEXT
        override fun getBoundingBox(): Rect? = null
        override fun getCalendarEvent(): Barcode.CalendarEvent? = null
        override fun getContactInfo(): Barcode.ContactInfo? = null
        override fun getDriverLicense(): Barcode.DriverLicense? = null
        override fun getEmail(): Barcode.Email? = null
        override fun getGeoPoint(): Barcode.GeoPoint? = null
        override fun getPhone(): Barcode.Phone? = null
        override fun getSms(): Barcode.Sms? = null
        override fun getUrl(): Barcode.UrlBookmark? = null
        override fun getWifi(): Barcode.WiFi? = null
        override fun getDisplayValue(): String = text
        override fun getRawValue(): String = text
        override fun getRawBytes(): ByteArray = text.encodeToByteArray()
        override fun getCornerPoints(): Array<Point>? = null
    }
}
