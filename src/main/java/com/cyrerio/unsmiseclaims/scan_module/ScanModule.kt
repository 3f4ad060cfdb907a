/*
 * Keeps the promise from openScanner, starts ScanActivity for a result, and settles that promise
 * when the matching result comes back through the React context's activity events. Only one
 * promise is held at a time: a second call before a result replaces the first one, which is then
 * never settled.
 */
package com.cyrerio.unsmiseclaims.scan_module

import android.app.Activity
import android.content.Intent
import com.cyrerio.unsmiseclaims.scan_module.scan.ScanActivity
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Opens the document scanner for JavaScript as "Scan". The promise resolves with the path of the
 * saved scan, the "imageUrl" extra of the scanner's result, and rejects when the scan is cancelled.
 */
class ScanModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), ActivityEventListener {
    private var scanPromise: Promise? = null

    init {
        // Without this listener, onActivityResult is never called and no promise settles.
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String {
        return "Scan"
    }

    @ReactMethod
    fun openScanner(promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("ScanError", "No activity to open the scanner from")
            return
        }
        scanPromise = promise
        activity.startActivityForResult(Intent(activity, ScanActivity::class.java), SCAN_REQUEST_CODE)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != SCAN_REQUEST_CODE) return
        val promise = scanPromise ?: return
        // The promise is cleared before it is settled, so a repeated result for this code finds
        // nothing and returns.
        scanPromise = null
        if (resultCode == Activity.RESULT_OK) {
            // A missing result intent or a missing extra resolves null.
            promise.resolve(data?.getStringExtra("imageUrl"))
        } else {
            promise.reject("ScanError", "Scan cancelled")
        }
    }

    override fun onNewIntent(intent: Intent) {
    }

    companion object {
        /**
         * Lets onActivityResult skip results that belong to other requests.
         */
        private const val SCAN_REQUEST_CODE = 201
    }
}
