/*
 * Plays JavaScript against the Scan module. Robolectric's shadow activity captures the scanner
 * launch and hands results back through the activity, where the React context passes them on to
 * the module.
 */
package com.cyrerio.unsmiseclaims.scan_module

import android.app.Activity
import android.content.Intent
import com.cyrerio.unsmiseclaims.JavaScriptSide
import com.cyrerio.unsmiseclaims.scan_module.scan.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanModuleTest {
    private val js = JavaScriptSide()
    private val module: ScanModule = js.module("Scan")
    private val activity = shadowOf(js.activity.get())

    @Test
    fun openScannerResolvesTheSavedImagePath() {
        module.openScanner(js.promise)
        // nextStartedActivityForResult removes the launch it returns, which gives the intent to
        // answer.
        val scan = activity.nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        activity.receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("imageUrl", "/files/scan_image.jpeg"))
        assertEquals(listOf<Any?>("/files/scan_image.jpeg"), js.results)
    }

    @Test
    fun aCancelledScanOrNoActivityRejects() {
        module.openScanner(js.promise)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Destroying MainActivity leaves the context with no current activity, so the second
        // openScanner rejects at once; results keep call order.
        js.activity.pause().stop().destroy()
        module.openScanner(js.promise)
        assertEquals(listOf("rejected: Scan cancelled", "rejected: No activity to open the scanner from"), js.results)
    }
}
