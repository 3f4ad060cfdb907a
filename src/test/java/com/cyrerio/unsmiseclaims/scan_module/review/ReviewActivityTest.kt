/*
 * Drives ReviewActivity through its buttons, seeding the static cachedBitmap that it reads and
 * that rotate and enhance replace with new bitmaps. Rotate and enhance finish later, so the tests
 * wait for cachedBitmap to change, while Done saves and finishes within the click.
 */
package com.cyrerio.unsmiseclaims.scan_module.review

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.cyrerio.unsmiseclaims.R
import com.cyrerio.unsmiseclaims.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReviewActivityTest {
    private fun start(width: Int, height: Int): ReviewActivity {
        // Red, with a blue top-left quarter.
        ReviewActivity.cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(200, 40, 40))
            // For 300x200, the blue part is where x is below 150 and y is below 100; where it sits
            // after a turn shows the direction.
            Canvas(this).apply { clipRect(0, 0, width / 2, height / 2); drawColor(Color.rgb(20, 90, 220)) }
        }
        return Robolectric.buildActivity(ReviewActivity::class.java).setup().get()
    }

    @Test
    fun rotateTurnsAQuarterATapAndEnhanceMakesItGrey() {
        val activity = start(300, 200)
        activity.findViewById<View>(R.id.rotate).performClick()
        waitFor { ReviewActivity.cachedBitmap!!.width == 200 }
        assertEquals(300, ReviewActivity.cachedBitmap!!.height)
        // A clockwise quarter turn maps (x, y) to (199 - y, x) in the 200x300 result, which moves
        // blue to the top-right, so (150, 50) is blue. A turn the other way would leave that pixel
        // red.
        assertEquals(Color.rgb(20, 90, 220), ReviewActivity.cachedBitmap!!.getPixel(150, 50))

        val rotated = ReviewActivity.cachedBitmap
        activity.findViewById<View>(R.id.enhance).performClick()
        waitFor { ReviewActivity.cachedBitmap !== rotated }
        val grey = ReviewActivity.cachedBitmap!!
        for (pixel in listOf(grey.getPixel(150, 50), grey.getPixel(50, 250))) {
            val channels = listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))
            // One formerly blue pixel and one formerly red pixel must both have channels within 8
            // of each other, that is, grey.
            assertTrue("$channels", channels.max() - channels.min() <= 8)
        }
    }

    @Test
    fun doneSavesA4kJpegAndReturnsItsPath() {
        val activity = start(300, 200)
        activity.findViewById<View>(R.id.actionText).performClick()
        val file = File(activity.getExternalFilesDir(""), "scan_image.jpeg")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(file.absolutePath, shadowOf(activity).resultIntent.getStringExtra("imageUrl"))
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val jpeg = file.readBytes()
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, options)
        // Only the bounds are decoded. The 300x200 scan is saved 4096 wide, and 200 x 4096 / 300 =
        // 2730.67 is stored as 2730 high.
        assertEquals(listOf("image/jpeg", 4096, 2730), listOf(options.outMimeType, options.outWidth, options.outHeight))
    }

    @Test
    fun doneThatCannotWriteTheFileStaysOnTheScreen() {
        val activity = start(300, 200)
        // A folder under the file's name makes the write fail, so Done must leave the screen open
        // and stay enabled.
        File(activity.getExternalFilesDir(""), "scan_image.jpeg").mkdirs()
        val done = activity.findViewById<View>(R.id.actionText)
        done.performClick()
        assertFalse(activity.isFinishing)
        assertTrue(done.isEnabled)
    }

    @Test
    fun backCancels() {
        val activity = start(30, 20)
        activity.findViewById<View>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
