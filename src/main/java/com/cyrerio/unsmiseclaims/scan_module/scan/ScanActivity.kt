/*
 * Runs a CameraX scanning screen: it shows a live preview, takes a photo on the shutter tap,
 * stores the preview's bitmap in BitmapHolder and opens CropActivity. The crop screen's OK result
 * is passed back to this activity's caller. onCreate fetches the ExtensionsManager and checks
 * permissions, then posts setupCaptureButton and requestCameraProvider. The provider's listener
 * calls bindCameraUseCases, which the flash icons call again once cameraProvider is set. The
 * shared fields imageCapture, cameraProvider and torchOn link these steps.
 */
package com.cyrerio.unsmiseclaims.scan_module.scan

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.extensions.ExtensionMode
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.cyrerio.unsmiseclaims.R
import com.cyrerio.unsmiseclaims.scan_module.base.BaseScanActivity
import com.cyrerio.unsmiseclaims.scan_module.crop.CropActivity
import com.cyrerio.unsmiseclaims.scan_module.holder.BitmapHolder
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ScanActivity : BaseScanActivity() {

    //Internal variables
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Set by each successful bind; used only to switch the torch.
     */
    private var camera: Camera? = null
    /**
     * Stays null until the listener in requestCameraProvider runs, so the flash handlers and
     * bindCameraUseCases check it before use.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var viewFinder: PreviewView
    /**
     * Capture callbacks run on this single thread rather than the main thread; it is shut down in
     * onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    //Internal Constants
    private val permissionRequestCode: Int = 101
    private val cropRequestCode: Int = 102
    /**
     * Every entry must be granted; a denial of any one ends the activity in
     * onRequestPermissionsResult.
     */
    private val requiredPermissions: Array<String> = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Reset to back in requestCameraProvider; the mirrored-metadata check in setupCaptureButton
     * compares against front.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var extensionsManager: ExtensionsManager? = null
    private var flashMode: Int = 0
    /**
     * This is the value that reaches the hardware, through enableTorch after each bind, so it must
     * be set before bindCameraUseCases runs.
     */
    private var torchOn: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        viewFinder = findViewById<PreviewView>(R.id.textureView)
        cameraExecutor = Executors.newSingleThreadExecutor()
        val future: ListenableFuture<ExtensionsManager> = ExtensionsManager.getInstance(this)
        // Read here in onCreate because bindCameraUseCases reaches it through a non-null assertion
        // when HDR is available.
        extensionsManager = future.get()
        findViewById<Button>(R.id.cancel).text = getString(R.string.cancel)
        findViewById<Button>(R.id.cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // Work is posted to viewFinder so it runs after the view is attached, when
        // viewFinder.display, read in bindCameraUseCases, is available.
        if (hasAllPermissions()) {
            viewFinder.post {
                setupCaptureButton()
                requestCameraProvider()
            }
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
        }

        // Each flash icon hides itself and shows the other; the rebind applies the new torchOn
        // value to the camera, or the first bind does once the provider arrives.
        findViewById<ImageView>(R.id.flash_on).setOnClickListener {
            findViewById<ImageView>(R.id.flash_off).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.flash_on).visibility = View.GONE
            flashMode = ImageCapture.FLASH_MODE_ON
            torchOn = true
            if (cameraProvider != null) bindCameraUseCases()
        }
        findViewById<ImageView>(R.id.flash_off).setOnClickListener {
            findViewById<ImageView>(R.id.flash_off).visibility = View.GONE
            findViewById<ImageView>(R.id.flash_on).visibility = View.VISIBLE
            flashMode = ImageCapture.FLASH_MODE_OFF
            torchOn = false
            if (cameraProvider != null) bindCameraUseCases()
        }
    }

    private fun hasAllPermissions(): Boolean {
        return requiredPermissions.all {
            ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Rebuilds the Preview and ImageCapture use cases from the current display size and rotation.
     * It replaces every existing binding, then attaches the preview surface and applies torchOn.
     * It is called both on first setup and on every flash toggle.
     */
    private fun bindCameraUseCases() {
        val metrics = DisplayMetrics().also {
            viewFinder.display.getRealMetrics(it)
        }
        Log.d(getLogTag(), "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        val screenAspectRatio = computeAspectRatio(metrics.widthPixels, metrics.heightPixels)
        Log.d(getLogTag(), "Preview aspect ratio: $screenAspectRatio")
        val rotation = viewFinder.display.rotation
        // Reaching this without a provider is a call-order error, so it throws instead of binding
        // nothing.
        val devCameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelectorBuilder = CameraSelector.Builder()
        cameraSelectorBuilder.requireLensFacing(lensFacing)
        var cameraSelector = cameraSelectorBuilder.build()
        preview = Preview.Builder().setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .build()
        val imageCaptureBuilder = ImageCapture.Builder()
        val isHdrAvailable = extensionsManager?.isExtensionAvailable(
                devCameraProvider,
                CameraSelector.DEFAULT_BACK_CAMERA,
                ExtensionMode.HDR
        )
        // When HDR is offered for the default back camera, the selector is swapped for the
        // HDR-enabled one. This replaces the lensFacing-based selector built above.
        if (isHdrAvailable!!) {
            cameraSelector = extensionsManager!!.getExtensionEnabledCameraSelector(
                    devCameraProvider,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    ExtensionMode.HDR
            )
        }
        imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
        imageCapture = imageCaptureBuilder.build()
// Must Unbind existing Bindings before rebinding
        devCameraProvider.unbindAll()
        // If binding throws, the error is only logged; because unbindAll already ran, no use case
        // stays bound and the shutter taps do nothing useful.
        try {
            camera = devCameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageCapture
            )
            // The surface is attached after binding, so the new Preview instance is the one
            // feeding viewFinder.
            preview?.setSurfaceProvider(viewFinder.surfaceProvider)
            Log.e("ScanActivity", "isTorchOn ->" + torchOn)
            camera?.cameraControl?.enableTorch(torchOn)
        } catch (exc: Exception) {
            Log.e(getLogTag(), "Use case binding failed", exc)
        }
    }

    // Picks 4:3 or 16:9, whichever is closer to the screen's ratio
    private fun computeAspectRatio(width: Int, height: Int): Int {
        // The long side is divided by the short side, so orientation does not matter. For
        // 1080x2340 the ratio is 2.167, which is 0.389 from 16:9 and 0.833 from 4:3, giving 16:9.
        // For 1200x1600 the ratio is 1.333, giving 4:3; a tie also goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Disables the shutter and both flash icons, so no second capture or rebind starts while one
     * is in flight.
     */
    private fun showCaptureProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.shut).isEnabled = false
        findViewById<ImageView>(R.id.flash_on).isEnabled = false
        findViewById<ImageView>(R.id.flash_off).isEnabled = false
    }

    private fun hideCaptureProgress() {
        findViewById<ImageView>(R.id.shut).isEnabled = true
        findViewById<ImageView>(R.id.flash_on).isEnabled = true
        findViewById<ImageView>(R.id.flash_off).isEnabled = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * The listener runs on the main executor, so bindCameraUseCases touches views and the
     * lifecycle from the UI thread.
     */
    private fun requestCameraProvider() {
        val future: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(this)
        future.addListener(Runnable {
            cameraProvider = future.get()
            lensFacing = CameraSelector.LENS_FACING_BACK
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun setupCaptureButton() {
        findViewById<ImageView>(R.id.shut).setOnClickListener {
            // Until the capture use case has been bound, a tap does nothing.
            val imageCapture = imageCapture ?: return@setOnClickListener
            showCaptureProgress()
            // The name is fixed, so every capture builds the same path inside the app's external
            // files folder.
            val photoFile =
                    createFile(getExternalFilesDir("")!!, MISE_POD_IMAGE, ".jpg")
            val metadata = ImageCapture.Metadata().apply {
                isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
            }
            val outputOptions =
                    ImageCapture.OutputFileOptions.Builder(photoFile)
                            .setMetadata(metadata)
                            .build()

            // The in-memory callback variant runs on cameraExecutor, so any view work inside it
            // has to go through runOnUiThread.
            imageCapture.takePicture(
                    cameraExecutor,
                    object : ImageCapture.OnImageCapturedCallback() {
                        @SuppressLint("UnsafeExperimentalUsageError") override fun onCaptureSuccess(imageProxy: ImageProxy) {
                            Log.e("TAG", "ImageProxy -> " + imageProxy.toString())
                            // The ImageProxy is released right away; the image handed on is read
                            // from viewFinder's current bitmap below.
                            imageProxy.close()
                            runOnUiThread {
                                if (findViewById<PreviewView>(R.id.textureView).bitmap != null) {
                                    BitmapHolder.setBitmap(findViewById<PreviewView>(R.id.textureView).bitmap)
                                    // CropActivity reads the frame from BitmapHolder, so the
                                    // holder is filled before the intent is started.
                                    viewFinder.post {
                                        val intent = Intent(this@ScanActivity, CropActivity::class.java)
                                        startActivityForResult(intent, cropRequestCode)
                                        hideCaptureProgress()
                                    }
                                } else {
                                    Toast.makeText(this@ScanActivity, "", Toast.LENGTH_SHORT).show()
                                    hideCaptureProgress()
                                }
                            }
                        }

                        // On failure the controls are re-enabled so the user can tap again.
                        override fun onError(exc: ImageCaptureException) {
                            super.onError(exc)
                            runOnUiThread { hideCaptureProgress() }
                        }
                    }
            )
        }
    }

    /**
     * Stops the capture thread once the activity is gone; a callback still queued is not run
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        // The crop result's Intent is forwarded unchanged to this activity's caller before
        // finishing; on a cancel the scan screen stays open for another shot.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("ScanActivity", " Inside On Activity RESULT OK " + data?.getStringExtra("imageUrl"))
            this.setResult(Activity.RESULT_OK, data)
            finish()
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.e("ScanActivity", "Crop Cancelled")
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Permissions are checked again rather than read from grantResults, so the same
        // all-granted rule applies as in onCreate.
        if (requestCode == permissionRequestCode) {
            if (hasAllPermissions()) {
                viewFinder.post {
                    setupCaptureButton()
                    requestCameraProvider()
                }
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                        .show()
                finish()
            }
        }
    }

    companion object {
        private const val MISE_POD_IMAGE = "unsmis_image"

        /**
         * Joins the name and extension with no separator, so the extension must carry its own dot.
         */
        private fun createFile(baseFolder: File, fileName: String, extension: String): File {
            return File(baseFolder, fileName + extension)
        }
    }

}
