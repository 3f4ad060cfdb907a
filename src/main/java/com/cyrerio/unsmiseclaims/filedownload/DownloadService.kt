/*
 * Retrofit endpoint that streams a file from a full URL and sends the given Authorization header
 * value.
 */
package com.cyrerio.unsmiseclaims.filedownload

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {
    @GET
    @Streaming
    fun fetchFile(@Url url: String,@Header("Authorization")header:String):Call<ResponseBody?>
}
