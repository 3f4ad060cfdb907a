/*
 * Exposes downloading to React Native as the module RNFileDownload. startDownload passes the URL,
 * target path and token to download. A PromiseDownloadListener then settles the JavaScript promise
 * when the file is saved or the request fails.
 */
package com.cyrerio.unsmiseclaims.filedownload

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class FileDownloadModule internal constructor(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun startDownload(url: String, path: String, token: String, promise: Promise) {
        // The token becomes the entire Authorization header value, so any scheme prefix must
        // already be part of it.
        download(
            url,
            path,
                token,
            PromiseDownloadListener(path, promise)
        )
    }

    override fun getName(): String {
        return "RNFileDownload"
    }
}
