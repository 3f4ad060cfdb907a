/*
 * Callback contract for a download's outcome; errors default to code 500.
 */
package com.cyrerio.unsmiseclaims.filedownload

interface DownloadListener {
    fun onSuccess()
    fun onError(code: Int = 500)
}
