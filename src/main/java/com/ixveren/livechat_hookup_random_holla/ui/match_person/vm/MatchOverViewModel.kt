/*
 * Sends a caller-supplied JSONObject as a JSON body to one of three server endpoints and publishes
 * each reply to its own LiveData. Every method follows the same path: serialize the JSON into a
 * request body, hand the server call to rxHttpSubscribe together with this view model, and route
 * the result. A normal reply is first checked for the unauthorized code, which raises a login
 * event, and is then posted. A thrown error is turned by getErrorBean into the same response type,
 * so observers receive one value of one type per finished call.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnswerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class MatchOverViewModel: BaseViewModel() {

    /**
     * Each field holds only the latest result of its own endpoint. Values are posted in the order
     * replies arrive, so if two calls overlap, the slower one's result replaces the faster one's.
     */
    val sureMatchData = MutableLiveData<BaseResponse>()
    val cancelMatchData = MutableLiveData<BaseResponse>()
    val callUpData = MutableLiveData<AnswerResponse>()

    fun getCallUpData(json: JSONObject){
        // toString sends the caller's keys unchanged. The media type string is well-formed, so
        // toMediaTypeOrNull returns a real type here rather than null.
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.callUpData(body),
            consumer = { answerResponse ->
                if (answerResponse.errorCode == HttpCode.UNAUTHORIZED.code){
                    // After the login event the code falls through and still posts the response.
                    // Observers therefore also receive unauthorized replies and must check
                    // errorCode themselves instead of treating every posted value as success.
                    RxBus.post(RxEvents.Login())
                }
                callUpData.postValue(answerResponse)
            },
            tConsumer = {
                callUpData.postValue(getErrorBean(it, AnswerResponse::class.java))
            }
        )
    }


    /**
     * Same flow as getCallUpData but against sureMatchData. BaseResponse serves for both the
     * success value and the error value built by getErrorBean.
     */
    fun postSureMatchData(json: JSONObject){
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.sureMatchData(body),
            consumer = { baseResponse ->
                if (baseResponse.errorCode == HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                sureMatchData.postValue(baseResponse)
            },
            tConsumer = {
                sureMatchData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

    /**
     * Mirrors postSureMatchData for the cancel endpoint. Its results go only to cancelMatchData,
     * so confirm and cancel outcomes never mix in one LiveData.
     */
    fun postCancelMatchData(json: JSONObject){
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.cancelMatchData(body),
            consumer = { baseResponse ->
                if (baseResponse.errorCode == HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                cancelMatchData.postValue(baseResponse)
            },
            tConsumer = {
                cancelMatchData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }
}
