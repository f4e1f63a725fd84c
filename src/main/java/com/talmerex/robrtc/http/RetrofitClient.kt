/*
 * Builds one lazily created Retrofit instance and hands out service implementations from it. On
 * first use it makes an OkHttp client with a logging interceptor, then a header interceptor, and
 * 10-second connect, read and write timeouts. It uses Gson for JSON. The header interceptor runs
 * on every request and reads the token at send time, so a newly stored token takes effect without
 * rebuilding the client.
 */
package com.talmerex.robrtc.http

import com.talmerex.robrtc.constant.Constant.KEY_TOKEN
import com.talmerex.robrtc.constant.HostSettings
import com.tencent.mmkv.MMKV
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * This is read once when the object initializes, so later changes to HostSettings do not reach
     * this client.
     */
    private val BASE_URL = HostSettings.apiBaseUrl

    private val retrofit by lazy {
        val interceptor = HttpLoggingInterceptor()
        // BASIC logs only request and response lines, not headers, so the Authorization value
        // stays out of the log.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                        .newBuilder()
                        .addHeader("api-key","YOUR_API_KEY")
                        .addHeader("Authorization", "Bearer ${MMKV.defaultMMKV().decodeString(KEY_TOKEN)}")
                        .build()
                    return chain.proceed(request)
                }
            })
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    /**
     * The type argument supplies the class, so createService<ApiService>() works the same as
     * passing ApiService::class.java.
     */
    inline fun <reified T> createService(): T = createService(T::class.java)
}
