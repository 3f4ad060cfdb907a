package com.cyrerio.unsmiseclaims.filedownload

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.y.f
import retrofit2.y.i
import retrofit2.y.w
import retrofit2.y.y

/**
 * Builds the download call from a full url, with the token bound to the Authorization name.
 */
interface DownloadService {
    @f
    @w
    fun fetchFile(@y url: String,@i("Authorization")header:String):Call<ResponseBody?>
}
