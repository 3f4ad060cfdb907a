/*
 * Lets the user adjust a four-corner outline over a picture and turns it into a cropped bitmap for
 * review. On each resume it loads two native libraries. After the frame is laid out, it takes the
 * picture from BitmapHolder, shows a copy scaled to fit the frame, gets corner points for that
 * copy and places them in a PolygonView sized to it. Tapping the action text maps the outline back
 * to the full-size picture, crops it with getScannedBitmap on a computation thread, stores the
 * result in ReviewActivity.cachedBitmap and opens ReviewActivity. A RESULT_OK from review is
 * passed on to this screen's caller.
 */
package com.cyrerio.unsmiseclaims.scan_module.crop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.scanlibrary.PolygonView
import com.cyrerio.unsmiseclaims.R
import com.cyrerio.unsmiseclaims.scan_module.base.BaseScanActivity
import com.cyrerio.unsmiseclaims.scan_module.holder.BitmapHolder
import com.cyrerio.unsmiseclaims.scan_module.review.ReviewActivity

class CropActivity : BaseScanActivity() {
    /**
     * Holds the full-size picture, set in loadPreview; cropAndReview needs it to be non-null or
     * the !! throws.
     */
    var sourceBitmap:Bitmap? = null
    @SuppressLint("CheckResult")
    private fun cropAndReview() {
        // Controls disabled by showProgress stay disabled until hideProgress runs in this success
        // callback, so a second tap cannot start another crop meanwhile.
        Single.create<Bitmap> { it.onSuccess(cropBitmap(sourceBitmap!!, findViewById<PolygonView>(R.id.polygonView).points)) }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The cropped image is handed over through this static field; the Intent below carries
            // no extras.
            ReviewActivity.cachedBitmap = it
            Log.e("CropActivity","Density->" + it.density)
            Log.e("CropActivity","Height->" + it.height)
            Log.e("CropActivity","Width->" + it.width)
            // The review's outcome returns through onActivityResult, which checks only resultCode.
            startActivityForResult(Intent(this@CropActivity, ReviewActivity::class.java), REQUEST_CODE)
            hideProgress() }
    }

    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.backButton).isEnabled = false
        findViewById<TextView>(R.id.actionText).isEnabled = false
    }

    private fun hideProgress() {
        findViewById<ImageView>(R.id.backButton).isEnabled = true
        findViewById<TextView>(R.id.actionText).isEnabled = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * Point i is (pointsWithKey[i], pointsWithKey[i + 4]).
     */
    private fun toPointList(bitmap: Bitmap): List<PointF> {
        // The detected array holds the four x values followed by the four y values
        val pointsWithKey = getPoints(bitmap)!!
        // getPoints must return at least eight values; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        val x1 = pointsWithKey[0]
        val x2 = pointsWithKey[1]
        val x3 = pointsWithKey[2]
        val x4 = pointsWithKey[3]
        val y1 = pointsWithKey[4]
        val y2 = pointsWithKey[5]
        val y3 = pointsWithKey[6]
        val y4 = pointsWithKey[7]
        // Points are paired by index: x values 10, 200, 210, 5 with y values 20, 25, 300, 310 give
        // (10,20), (200,25), (210,300) and (5,310).
        val list: MutableList<PointF> = ArrayList()
        list.add(PointF(x1, y1))
        list.add(PointF(x2, y2))
        list.add(PointF(x3, y3))
        list.add(PointF(x4, y4))
        return list
    }

    /**
     * Scales outline points from the image view's coordinates to the source bitmap by the ratio of
     * their sizes. A 3000-pixel-wide picture in a 1000-pixel-wide view gives xRatio 3, so x 120
     * becomes 360. Keys 0 to 3 are read as top-left, top-right, bottom-right and bottom-left, and
     * a missing key throws on !!.
     */
    private fun cropBitmap(bitmap: Bitmap, map: Map<Int, PointF?>): Bitmap {
        val imgWidth = bitmap.width
        val imgHeight = bitmap.height
        Log.e("CropActivity","Density->" + bitmap.density)
        Log.e("CropActivity","Height->" + bitmap.height)
        Log.e("CropActivity","Width->" + bitmap.width)
        val xRatio = imgWidth.toFloat() / findViewById<ImageView>(R.id.paper).width
        val yRatio = imgHeight.toFloat() / findViewById<ImageView>(R.id.paper).height
        Log.e("CropActivity","xRatio->$xRatio")
        Log.e("CropActivity","yRatio->$yRatio")
        val topLeftX = map[0]!!.x * xRatio
        val topRightX = map[1]!!.x * xRatio
        val bottomRightX = map[2]!!.x * xRatio
        val bottomLeftX = map[3]!!.x * xRatio
        val topLeftY = map[0]!!.y * yRatio
        val topRightY = map[1]!!.y * yRatio
        val bottomRightY = map[2]!!.y * yRatio
        val bottomLeftY = map[3]!!.y * yRatio
        Log.d("", "POints(" + topLeftX + "," + topLeftY + ")(" + topRightX + ","
                + topRightY + ")(" + bottomRightX + "," + bottomRightY + ")(" + bottomLeftX + "," + bottomLeftY + ")")
        return getScannedBitmap(bitmap, topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY)
    }

    /**
     * The returned points are in the pixels of the bitmap passed in, which showPreview makes the
     * scaled preview.
     */
    private fun detectCorners(bitmap: Bitmap): Map<Int, PointF> {
        val pointFList = toPointList(bitmap)
        return orderCorners(bitmap, pointFList)
    }

    /**
     * Returns an outline covering the whole bitmap, keyed 0 top-left, 1 top-right, 2 bottom-left
     * and 3 bottom-right. For a 1080 by 1440 preview the corners are (0,0), (1080,0), (0,1440) and
     * (1080,1440).
     */
    private fun defaultCorners(bitmap: Bitmap): Map<Int, PointF> {
        val corners: MutableMap<Int, PointF> = HashMap()
        corners[0] = PointF(0f, 0f)
        corners[1] = PointF(bitmap.width.toFloat(), 0f)
        corners[2] = PointF(0f, bitmap.height.toFloat())
        corners[3] = PointF(bitmap.width.toFloat(), bitmap.height.toFloat())
        return corners
    }

    private fun loadPreview() {
        // post queues the work behind the pending layout pass, so showPreview reads the frame's
        // measured size instead of zero.
        findViewById<FrameLayout>(R.id.sourceFrame).post {
            hideProgress()
            sourceBitmap = BitmapHolder.getBitmap()
            findViewById<ImageView>(R.id.paper).setImageBitmap(sourceBitmap)
            // When the holder is empty, the image view is cleared and preview scaling and corner
            // detection are skipped.
            if (sourceBitmap != null) showPreview(sourceBitmap!!)
        }
    }

    /**
     * Falls back to the full rectangle when isValidShape(corners) is false.
     */
    private fun orderCorners(bitmap: Bitmap, pointFList: List<PointF>): Map<Int, PointF> {
        var corners = findViewById<PolygonView>(R.id.polygonView).getOrderedPoints(pointFList)
        if (!findViewById<PolygonView>(R.id.polygonView).isValidShape(corners)) corners = defaultCorners(bitmap)
        return corners
    }

    /**
     * ScaleToFit.CENTER keeps the aspect ratio and fits the bitmap inside the wanted box: 3000 by
     * 4000 into 1080 by 1920 scales by min(0.36, 0.48) to 1080 by 1440. createBitmap keeps only
     * the scale, so the centering offset is dropped.
     */
    private fun scaleBitmap(bitmap: Bitmap, wantedWidth: Int, wantedHeight: Int): Bitmap? {
        val m = Matrix()
        m.setRectToRect(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                RectF(0f, 0f, wantedWidth.toFloat(), wantedHeight.toFloat()), Matrix.ScaleToFit.CENTER)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }

    private fun showPreview(bitmap: Bitmap) {
        val width = findViewById<FrameLayout>(R.id.sourceFrame).width
        val height = findViewById<FrameLayout>(R.id.sourceFrame).height
        val previewBitmap = scaleBitmap(bitmap, width, height)!!
        findViewById<ImageView>(R.id.paper).setImageBitmap(previewBitmap)
        // The preview's bitmap is read back through the drawable, so corners are found on exactly
        // the pixels shown.
        val previewDrawable = findViewById<ImageView>(R.id.paper).drawable as BitmapDrawable
        val previewBitmapToFetchPoints = previewDrawable.bitmap
        val pointsMap = detectCorners(previewBitmapToFetchPoints)
        Log.e("CropActivity",pointsMap.toString())
        findViewById<PolygonView>(R.id.polygonView).setPoints(pointsMap)
        findViewById<PolygonView>(R.id.polygonView).visibility = View.VISIBLE
        val padding = resources.getDimension(R.dimen.scanPadding).toInt()
        Log.e("CropActivity",(bitmap.width+(2*padding)).toString())
        Log.e("CropActivity",(bitmap.height+(2*padding)).toString())
        // The size is the preview, in whose pixels the points are, plus scanPadding on each side.
        // For example, 1080 wide with a padding of 16 gives 1112.
        val layoutParams = FrameLayout.LayoutParams(previewBitmap.width+(2*padding), previewBitmap.height+(2*padding))
        findViewById<PolygonView>(R.id.polygonView).layoutParams = layoutParams
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            Log.e("CropActivity"," Inside On Activity RESULT OK")
            setResult(Activity.RESULT_OK, data)
            finish()
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.e("CropActivity"," Inside On Activity RESULT CANCEL")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.titleText).text = getString(R.string.string_edit_scan)
        findViewById<TextView>(R.id.actionText).text = getString(R.string.string_next)
        findViewById<TextView>(R.id.actionText).setOnClickListener {
            showProgress()
            cropAndReview()
        }
        // The image back button and the back text both finish with RESULT_CANCELED.
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<TextView>(R.id.backButtonText).text=getString(R.string.string_back)
        findViewById<TextView>(R.id.backButtonText).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // System.loadLibrary does not reload a library already loaded by this class loader, so
        // calling it on every resume repeats no work.
        System.loadLibrary("opencv_java3")
        System.loadLibrary("Scanner")
        // Every resume, including the return from a cancelled review, re-detects corners and
        // replaces any points the user moved.
        showProgress()
        loadPreview()
    }

    companion object {
        private const val REQUEST_CODE = 1
    }
}
