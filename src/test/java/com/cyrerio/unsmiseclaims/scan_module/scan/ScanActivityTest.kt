/*
 * Robolectric tests that drive ScanActivity through its views: the flash icons and torch, handing
 * a frame to CropActivity and passing its result on, restoring the controls after a failed
 * capture, and ending on cancel or a refused permission. Cameras and torch state live in the
 * shadow of the application's CameraManager, which ProcessCameraProvider reads its camera ids
 * from. So a test adds camera "0" before binding, and afterwards reads that camera's torch mode.
 */
package com.cyrerio.unsmiseclaims.scan_module.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.cyrerio.unsmiseclaims.R
import com.cyrerio.unsmiseclaims.waitFor
import com.cyrerio.unsmiseclaims.scan_module.crop.CropActivity
import com.cyrerio.unsmiseclaims.scan_module.holder.BitmapHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cameras = shadowOf(app.getSystemService(CameraManager::class.java))

    /**
     * Adds camera "0" before setup(), since binding takes the first listed id and throws on an
     * empty list; idling then runs work posted to the main looper meanwhile.
     */
    private fun start(): ScanActivity {
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun flashSwapsItsIconsAndSwitchesTheTorch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start()
        val on = activity.findViewById<ImageView>(R.id.flash_on)
        val off = activity.findViewById<ImageView>(R.id.flash_off)
        // Clicking flash_on must hide it, show flash_off and turn camera "0"'s torch on; clicking
        // flash_off must undo all three.
        on.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE, true), listOf(on.visibility, off.visibility, cameras.getTorchMode("0")))
        off.performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE, false), listOf(on.visibility, off.visibility, cameras.getTorchMode("0")))
    }

    @Test
    fun flashTappedBeforeTheCameraIsReadyTakesEffectOnceItIs() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val controller = Robolectric.buildActivity(ScanActivity::class.java).create()
        // The flash is tapped after create() alone, before start, resume and the idle; the torch
        // must still come on once those have run.
        controller.get().findViewById<ImageView>(R.id.flash_on).performClick()
        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cameras.getTorchMode("0"))
    }

    @Test
    fun aFailedCaptureGivesTheControlsBack() {
        // No camera to bind to, so the capture fails.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shutter = activity.findViewById<ImageView>(R.id.shut)
        shutter.performClick()
        // The capture error arrives through an executor, so the test waits for the shutter to be
        // enabled again before checking the spinner.
        waitFor { shutter.isEnabled }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun shutterHandsTheFrameToCropAndPassesItsResultOn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start()
        // Emptied first so the non-null bitmap below can only come from this capture.
        BitmapHolder.setBitmap(null)
        activity.findViewById<ImageView>(R.id.shut).performClick()
        // The crop request is made from the capture callback, which runs on an executor, so the
        // test waits for it.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropActivity::class.java.name, crop.intent.component!!.className)
        val preview = activity.findViewById<PreviewView>(R.id.textureView)
        // The held frame is the PreviewView drawn at its own size, so its width and height must
        // match the view's.
        assertEquals(listOf(preview.width, preview.height), BitmapHolder.getBitmap()!!.let { listOf(it.width, it.height) })

        // Answers crop with RESULT_OK and an imageUrl; ScanActivity must finish, returning the
        // same code and extra.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("imageUrl", "/scan.jpeg"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("/scan.jpeg", shadowOf(activity).resultIntent.getStringExtra("imageUrl"))
    }

    @Test
    fun cancelEndsTheScan() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start()
        activity.findViewById<View>(R.id.cancel).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aRefusedPermissionEndsTheScan() {
        // No permission is granted, so starting makes the activity request them; the test answers
        // that request with denials.
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        assertFalse(activity.isFinishing)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
    }
}
