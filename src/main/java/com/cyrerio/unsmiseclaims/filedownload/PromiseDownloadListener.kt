/*
 * Adapts download outcomes to a React Native promise. Success resolves true. Errors reject with
 * code DownloadError and the message "401" for HTTP 401, or a generic message otherwise.
 */
package com.cyrerio.unsmiseclaims.filedownload

import android.util.Log
import com.facebook.react.bridge.Promise

internal class PromiseDownloadListener(private val path: String, private val promise: Promise) : DownloadListener {
    override fun onSuccess() {
        Log.d("MainActivity","File saved successfully->>>>" + path)
        promise.resolve(true)
    }

    override fun onError(code: Int) {
        if (code == 401)
            promise.reject("DownloadError", "401")
        else
            promise.reject("DownloadError", "Error downloading file")
    }
}
