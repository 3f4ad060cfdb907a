/*
 * Builds one Retrofit instance with a fixed base URL on first call and returns that same instance
 * afterwards.
 */
package com.cyrerio.unsmiseclaims.filedownload

import retrofit2.Retrofit

object RetrofitClient {
    private var retrofit:Retrofit?=null
    fun  getRetrofit(): Retrofit? {
        if(retrofit==null)
        {
            val builder= Retrofit.Builder()
            builder.baseUrl("https://api.example/")
            retrofit=builder.build()
        }
        return retrofit
    }
}
