/*
 * Runs CropActivity on camera frames handed over through BitmapHolder. It checks the corner
 * overlay, the crop handed to ReviewActivity in its static cachedBitmap, and the result passed
 * back to the caller. Layout, corner detection and cropping finish on later main-thread turns, so
 * the tests run the main looper or use waitFor before they check anything.
 */
package com.cyrerio.unsmiseclaims.scan_module.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.cyrerio.unsmiseclaims.R
import com.cyrerio.unsmiseclaims.scan_module.holder.BitmapHolder
import com.cyrerio.unsmiseclaims.scan_module.review.ReviewActivity
import com.cyrerio.unsmiseclaims.waitFor
import com.scanlibrary.PolygonView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    /**
     * The frame goes into BitmapHolder before the activity is built, and the looper runs after
     * setup so the preview and corners are in place when this returns.
     */
    private fun start(frame: Bitmap): CropActivity {
        BitmapHolder.setBitmap(frame)
        val activity = Robolectric.buildActivity(CropActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun nextCropsToTheDetectedPageAndPassesReviewsResultBack() {
        // A light 360x480 page at (120, 160) on a dark 600x800 camera frame, larger than the screen.
        val frame = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        Canvas(frame).apply { drawColor(Color.rgb(40, 40, 40)); clipRect(120, 160, 480, 640); drawColor(Color.rgb(240, 240, 230)) }
        val activity = start(frame)
        val polygon = activity.findViewById<PolygonView>(R.id.polygonView)
        assertEquals(View.VISIBLE, polygon.visibility)
        // Picture and corner overlay are both the preview, fitted to the screen.
        val shown = (activity.findViewById<ImageView>(R.id.paper).drawable as BitmapDrawable).bitmap
        val padding = activity.resources.getDimension(R.dimen.scanPadding).toInt()
        assertTrue(shown.width <= activity.findViewById<View>(R.id.sourceFrame).width)
        // The overlay is the preview plus scanPadding on each side: with a padding of 16, say, a
        // 300x400 preview gives a 332x432 overlay.
        assertEquals(listOf(shown.width + 2 * padding, shown.height + 2 * padding),
            listOf(polygon.layoutParams.width, polygon.layoutParams.height))

        activity.findViewById<View>(R.id.actionText).performClick()
        // The review screen opens only once cropping finishes, so the test waits until it has been
        // started.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val review = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ReviewActivity::class.java.name, review.intent.component!!.className)
        val page = ReviewActivity.cachedBitmap!!
        // The 360x480 page must come back within 6 pixels on each side. Points 5 pixels inside
        // each corner must be page (red 240), not background (red 40).
        assertTrue("${page.width}x${page.height}", abs(page.width - 360) <= 6 && abs(page.height - 480) <= 6)
        for ((x, y) in listOf(5 to 5, page.width - 6 to 5, 5 to page.height - 6, page.width - 6 to page.height - 6)) {
            assertTrue("light at $x,$y", Color.red(page.getPixel(x, y)) > 200)
        }

        shadowOf(activity).receiveResult(review.intent, Activity.RESULT_OK, Intent().putExtra("imageUrl", "/scan.jpeg"))
        assertTrue(activity.isFinishing)
        // Review's result is passed through unchanged, and the crop screen finishes.
        assertEquals("/scan.jpeg", shadowOf(activity).resultIntent.getStringExtra("imageUrl"))
    }

    @Test
    fun cornersThatAreNoShapeFallBackToTheWholeImage() {
        // A plain frame that the preview doubles to the screen's width, so no blended edge stands out.
        val width = RuntimeEnvironment.getApplication().resources.displayMetrics.widthPixels / 2
        val frame = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val activity = start(frame)
        val paper = activity.findViewById<ImageView>(R.id.paper)
        val w = paper.width.toFloat()
        val h = paper.height.toFloat()
        // With no page to find, the four corners fall at the paper view's edges, in view pixels.
        // They are keyed 0 to 3 as top-left, top-right, bottom-left and bottom-right.
        assertEquals(mapOf(0 to PointF(0f, 0f), 1 to PointF(w, 0f), 2 to PointF(0f, h), 3 to PointF(w, h)),
            activity.findViewById<PolygonView>(R.id.polygonView).points)
    }

    @Test
    fun backCancels() {
        val activity = start(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888))
        activity.findViewById<View>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
