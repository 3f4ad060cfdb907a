/*
 * Downloads a file through the shared Retrofit client, writes it to a local path and reports the
 * outcome to a DownloadListener. download enqueues the streaming request. On a 2xx response,
 * saveBody copies the body to disk on an IO thread and the listener is called back on the main
 * thread. A non-2xx response passes its status code, and a transport failure passes the default
 * code.
 */
package com.cyrerio.unsmiseclaims.filedownload

import android.annotation.SuppressLint
import android.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("CheckResult")
fun download(url: String, path: String,header:String, callBack: DownloadListener) {
    val downloadService = RetrofitClient.getRetrofit()?.create(DownloadService::class.java)
    val downloadCall = downloadService!!.fetchFile(url,header)
    downloadCall.enqueue(object : Callback<ResponseBody?> {
        override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>) {
            if (response.isSuccessful) {
                Log.d("DownloadFile", "Inside response.isSuccessful if " + response.code() + " ")
                // Write the body to disk off the main thread, then report back on the main thread
                Single.create<Boolean> { it.onSuccess(saveBody(response.body(), path)) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // saveBody returns false on an IOException, which reaches the listener as
                    // onError with the default 500, the same code a transport failure gets.
                    if (it) callBack.onSuccess() else callBack.onError()
                }
            } else {
                Log.d("DownloadFile", "Inside response.isSuccessful else " + response.code() + " ")
                callBack.onError(response.code())
            }
        }

        override fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {
            // A transport failure has no HTTP status, so the default code is reported.
            callBack.onError()
        }
    })
}

private fun saveBody(body: ResponseBody?, path: String): Boolean {
    val file = File(path)
    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null
    return try {
        val fileData = ByteArray(1024 * 4)
        // contentLength is used only for the progress log and may be -1 when the length is
        // unknown. A null body throws here, and the Throwable branch rethrows it instead of
        // returning false.
        val fileSize = body!!.contentLength()
        var fileSizeDownloaded: Long = 0
        inputStream = body.byteStream()
        outputStream = FileOutputStream(file)
        // Copies in chunks of at most 4096 bytes until read returns -1, so a 10,000-byte body
        // needs at least three reads.
        while (true) {
            val read = inputStream.read(fileData)
            if (read == -1) {
                break
            }
            outputStream.write(fileData, 0, read)
            fileSizeDownloaded += read.toLong()
            Log.d("DownloadFile", "file download: $fileSizeDownloaded of $fileSize")
        }
        outputStream.flush()
        inputStream?.close()
        outputStream.close()
        true
    } catch (e: IOException) {
        Log.d("DownloadFile", "error of ->" + e.localizedMessage)
        inputStream?.close()
        outputStream?.close()
        false
    } catch (e: Throwable) {
        inputStream?.close()
        outputStream?.close()
        throw e
    }
}
