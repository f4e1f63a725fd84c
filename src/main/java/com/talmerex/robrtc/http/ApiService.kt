/*
 * Declares the Retrofit interface for the backend: username or phone login, sending a code,
 * registration, listing devices, binding and unbinding, and text-to-speech. Each method sends its
 * request object as a POST body converted to JSON by Gson. It returns an unstarted Call wrapping
 * BaseResponse, which the caller must execute or enqueue. Paths are relative to the base URL set
 * in RetrofitClient, which also adds headers to each call. playTTs instead takes a full URL
 * through @Url.
 */
package com.talmerex.robrtc.http

import com.talmerex.robrtc.bean.BaseResponse
import com.talmerex.robrtc.bean.DeviceBindRequest
import com.talmerex.robrtc.bean.DeviceListRequest
import com.talmerex.robrtc.bean.DeviceListResponse
import com.talmerex.robrtc.bean.GetCodeRequest
import com.talmerex.robrtc.bean.LoginRequest
import com.talmerex.robrtc.bean.LoginResponse
import com.talmerex.robrtc.bean.PhoneLoginRequest
import com.talmerex.robrtc.bean.RegisterRequest
import com.talmerex.robrtc.bean.TTS
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    /**
     * 用户登录
     * [loginRequest] 请求参数
     * @return 返回类型 [LoginResponse]
     */
    @POST("api/auth/username-login")
    fun login(
        @Body loginRequest: LoginRequest
    ): Call<BaseResponse<LoginResponse>>

    /**
     * Phone login posts to its own path but returns the same LoginResponse payload as username
     * login.
     */
    @POST("api/auth/phone-login")
    fun phoneLogin(
        @Body loginRequest: PhoneLoginRequest
    ): Call<BaseResponse<LoginResponse>>

    /**
     * getCode reuses the LoginResponse payload type, as do deviceBind, unBindDevice and playTTs.
     */
    @POST("api/auth/send-code")
    fun getCode(
        @Body getCodeRequest: GetCodeRequest
    ): Call<BaseResponse<LoginResponse>>

    /**
     * 用户注册
     * [registerRequest] 请求参数
     * @return 返回类型 [LoginResponse]
     */
    @POST("api/auth/register")
    fun register(
        @Body registerRequest: RegisterRequest
    ): Call<BaseResponse<LoginResponse>>

    /**
     * 查询设备列表
     */
    @POST("api/auth/device/list")
    fun getDeviceList(
        @Body getDeviceList: DeviceListRequest
    ): Call<BaseResponse<DeviceListResponse>>

    /**
     * 绑定设备
     */
    @POST("api/auth/device/update")
    fun deviceBind(
        @Body deviceListRequest: DeviceBindRequest
    ): Call<BaseResponse<LoginResponse>>

    /**
     * 解绑设备
     */
    @POST("api/device/user/deleteByUserNameAndSerialNumber")
    fun unBindDevice(
        @Body deviceListRequest: DeviceBindRequest
    ): Call<BaseResponse<LoginResponse>>

    /**
     * 云端tts
     */
    @POST
    @Headers("Content-Type: application/json")
    fun playTTs(
        @Url baseUrl: String,
        @Body tts: TTS)
            : Call<BaseResponse<LoginResponse>>

    /**
     * 初始化请求服务
     */
    companion object {
        // Builds a new proxy from the shared Retrofit instance, so the first call also builds the
        // HTTP client.
        fun create(): ApiService = RetrofitClient.createService(ApiService::class.java)
    }
}
