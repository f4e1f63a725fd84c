/*
 * Sends text to a host's PlayTTS RPC endpoint: a GetTTS intent builds an HTTP URL from the given
 * ip and the fixed port 59201, then enqueues a Retrofit call. The call runs asynchronously and
 * both callbacks are empty, so the outcome changes neither the state nor any effect.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.bean.BaseResponse
import com.talmerex.robrtc.bean.LoginResponse
import com.talmerex.robrtc.bean.TTS
import com.talmerex.robrtc.http.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TTSViewModel : BaseMVIViewModel<TTSIntent, TTSSate, TTSEffect>() {

    override fun initialState(): TTSSate {
        return TTSSate()
    }

    override suspend fun processIntent(intent: TTSIntent) {
        when (intent) {
            is TTSIntent.GetTTS -> {
                // A new ApiService is created for each intent.
                val createService: ApiService = ApiService.create()
                // enqueue returns at once, so processIntent finishes before the request does.
                createService.playTTs(
                    "http://" + intent.ip + ":59201/rpc/aimdk.protocol.TTSService/PlayTTS",
                    TTS(text = intent.text)
                ).enqueue(object :
                    Callback<BaseResponse<LoginResponse>> {
                    override fun onResponse(
                        call: Call<BaseResponse<LoginResponse>>,
                        response: Response<BaseResponse<LoginResponse>>
                    ) {
                    }

                    override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                    }

                })
            }
        }
    }

}
