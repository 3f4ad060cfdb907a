/*
 * Shows a scanned bitmap held in the shared companion field, lets the user rotate it or turn it
 * grayscale, and on Done saves it as a JPEG and returns its path. Rotation and grayscale run on an
 * io thread and post the new bitmap back to the main thread, which makes it the current image.
 * Done scales the image to a 4096-pixel longer side, then writes it; the path reaches the caller
 * as the "imageUrl" extra with RESULT_OK. Both back controls return RESULT_CANCELED. The caller
 * must fill cachedBitmap before starting this screen, because every action dereferences it with
 * !!.
 */
package com.cyrerio.unsmiseclaims.scan_module.review

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cyrerio.unsmiseclaims.R
import com.cyrerio.unsmiseclaims.scan_module.base.BaseScanActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ReviewActivity : BaseScanActivity() {
        /**
         * Stays null until writeJpeg calls getImageFile, which is the only place that sets it.
         */
        private var imagePath: String? = null

        /**
         * Lets grayscale conversion happen at most once per activity instance; rotating does not
         * reset it.
         */
        private var monochromeApplied = false
        /**
         * Always uses the same file name, so each save overwrites the previous scan in the app's
         * external files directory.
         */
        private fun getImageFile(): File {
            var path = getExternalFilesDir("").toString()
            var dir = File(path)
            if (!dir.exists()) {
                dir.mkdir()
            }
            val imageFile = File(dir, "scan_image.jpeg")
            imagePath = imageFile.absolutePath
            return imageFile
        }

        companion object {
            /**
             * Static, so it outlives this activity and is shared by every instance; rotate,
             * enhance and Done all replace it.
             */
            var cachedBitmap: Bitmap? = null
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_review)
            val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
            setSupportActionBar(toolbar)
            val titleText = findViewById<TextView>(R.id.titleText)
            titleText.text = getString(R.string.string_review)
            findViewById<TextView>(R.id.actionText).text = getString(R.string.string_done)
            findViewById<TextView>(R.id.actionText).setOnClickListener {
                showProgress()
                // The scaled bitmap replaces the shared one before writing, so a failed write
                // still leaves the scaled version in place. writeJpeg returns an empty string on
                // failure, and the controls are re-enabled so the user can retry.
                cachedBitmap = fitBitmap(cachedBitmap!!, 4096) // 4k max
                if(writeJpeg(cachedBitmap!!) != "") {
                    val intent = Intent()
                    intent.putExtra("imageUrl",imagePath)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }else{
                    Log.e("REVIEWACTIVITY","Inside else ")
                    hideProgress()
                }
            }
            findViewById<ImageView>(R.id.backButton).setOnClickListener {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            findViewById<TextView>(R.id.backButtonText).text = getString(R.string.string_edit_scan)
            findViewById<TextView>(R.id.backButtonText).setOnClickListener {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            findViewById<ImageView>(R.id.picture_cropped).setImageBitmap(cachedBitmap)
            findViewById<ImageView>(R.id.rotate).setOnClickListener {
                // Each tap rotates the current bitmap by another 90 degrees, so four taps bring it
                // back to the start.
                Single.create<Bitmap> {
                    it.onSuccess(applyRotation(cachedBitmap!!,90f))
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    findViewById<ImageView>(R.id.picture_cropped).setImageBitmap(it)
                    cachedBitmap = it
                }
            }
            findViewById<ImageView>(R.id.enhance).setOnClickListener {
                Single.create<Bitmap> {
                    // makeMonochrome assigns cachedBitmap itself on the io thread, and the
                    // subscriber then assigns the same result again on the main thread.
                    it.onSuccess(makeMonochrome())
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    cachedBitmap = it
                    findViewById<ImageView>(R.id.picture_cropped).setImageBitmap(it)
                }
            }
        }

        override fun onPause() {
            super.onPause()
            // Re-enables the controls if the screen is left while a save is showing progress.
            hideProgress()

        }

        private fun showProgress() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.backButton).isEnabled = false
            findViewById<TextView>(R.id.backButtonText).isEnabled = false
            findViewById<TextView>(R.id.actionText).isEnabled = false
            findViewById<ImageView>(R.id.enhance).isEnabled = false
            findViewById<ImageView>(R.id.rotate).isEnabled = false
        }

        private fun hideProgress() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<ImageView>(R.id.backButton).isEnabled = true
            findViewById<TextView>(R.id.backButtonText).isEnabled = true
            findViewById<TextView>(R.id.actionText).isEnabled = true
            findViewById<ImageView>(R.id.enhance).isEnabled = true
            findViewById<ImageView>(R.id.rotate).isEnabled = true
        }
       /**
        * Draws the image through a saturation-0 color matrix onto an RGB_565 bitmap, which keeps
        * no alpha and less color depth. Once the flag is set, later calls return the current
        * bitmap unchanged.
        */
       private fun makeMonochrome() : Bitmap {
            if(!monochromeApplied) {
                var grayBitmap = Bitmap.createBitmap(cachedBitmap!!.width, cachedBitmap!!.height, Bitmap.Config.RGB_565)
                var canvas = Canvas(grayBitmap)
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                val f = Paint()
                f.colorFilter = ColorMatrixColorFilter(cm)
                canvas.drawBitmap(cachedBitmap!!, 0f, 0f, f)
                // Stores a mutable copy with the same config in place of the drawn bitmap.
                cachedBitmap = grayBitmap.copy(grayBitmap.config, true)
                monochromeApplied = !monochromeApplied
            }
            return cachedBitmap!!
        }

        private fun applyRotation(bmp: Bitmap, angle:Float): Bitmap {
            val m = Matrix()
            m.postRotate(angle)
            // Returns a new bitmap whose width and height swap for a 90-degree turn; filter true
            // smooths the resampling.
            return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        }

        private fun writeJpeg(bitmap: Bitmap): String {
            try {
                bitmap.density = 300
                val file = File(getImageFile().absolutePath)
                var backStream: FileOutputStream? = null
                try {
                    // Passing false truncates any existing file. A false result from compress
                    // becomes an IOException, which the inner catch turns into an empty-string
                    // return.
                    backStream = FileOutputStream(file, false)
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, backStream)) throw IOException("JPEG not written")
                } catch (e: Exception) {
                    Log.e("", "Error is : **** " + e.localizedMessage)
                    e.printStackTrace()
                    return ""
                } finally {
                    try {
                        // If the stream constructor threw, backStream is null and this close
                        // throws, and that error is only printed.
                        backStream!!.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Callers only test whether the result is empty; onCreate reads the path from
                // imagePath instead.
                return file.absolutePath
            } catch (e: IOException) {
                return ""
            }
        }

        // Scales the bitmap so that its longer side equals maxSide, keeping the aspect ratio
        private fun fitBitmap(bitmap : Bitmap, maxSide: Int) : Bitmap {
            var w = 0
            var h = maxSide
            var r: Float
            var wi = bitmap.width
            var hi = bitmap.height
            r = (wi.toFloat()/hi.toFloat())
            // Scales the longer side to maxSide, and smaller images are enlarged too. For example,
            // 3000x2000 gives r = 1.5 and becomes 4096x2730. A square image takes the else branch
            // and becomes 4096x4096.
            if (r > 1) {
                h = (maxSide.toFloat() / r).toInt()
                return Bitmap.createScaledBitmap(bitmap, maxSide, h, true)
            }else{
                // A portrait 2000x3000 image gives r = 0.6667, so w = (4096 * 0.6667).toInt() =
                // 2730 and the result is 2730x4096.
                w = (maxSide.toFloat() * r).toInt()
                return Bitmap.createScaledBitmap(bitmap, w, maxSide, true)
            }
        }
    }
