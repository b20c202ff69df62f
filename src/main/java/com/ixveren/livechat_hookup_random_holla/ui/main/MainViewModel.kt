/*
 * Sends the main screen's server requests and delivers each result to the UI through a LiveData
 * field paired with the method that fills it. Each method that takes a JSONObject turns it into a
 * JSON request body. It then hands the API call to rxHttpSubscribe with a success callback and a
 * failure callback. Both callbacks post to the same LiveData, so observers get one response type
 * whether the call worked or failed. Five calls also post a Login event on RxBus when the response
 * carries the unauthorized code, and they still post the response.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ActivityResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.IniResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeMoneyResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SettingResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class MainViewModel : BaseViewModel() {



    /**
     * Kotlin lets this property share its name with the method below, because one is read as a
     * value and the other is called.
     */
    val bindData = MutableLiveData<BaseResponse>()

    fun bindData(obj: JSONObject) {
        // The JSON text is sent unchanged with the application/json media type, and every method
        // here that takes a JSONObject builds its body the same way.
        val body: RequestBody = obj.toString().toRequestBody("application/json".toMediaType())
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.bindData(body),
            {
                // postValue may run off the main thread, and if several values are posted before
                // the main thread handles them, observers see only the last one.
                bindData.postValue(it)
            },
            {
                // The throwable is passed to getErrorBean along with the response class, and the
                // result is posted in place of a server response.
                bindData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

    val iniData = MutableLiveData<IniResponse>()

    /**
     * This request sends no body, and like bindData and signData it posts the result without
     * checking for the unauthorized code.
     */
    fun loadIniData() {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.iniData(),
            {
                iniData.postValue(it)
            },
            {
                iniData.postValue(getErrorBean(it, IniResponse::class.java))
            }
        )
    }

    val settingData = MutableLiveData<SettingResponse>()

    fun settingPostData(obj: JSONObject) {
        val body: RequestBody = obj.toString().toRequestBody("application/json".toMediaType())
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.settingData(body),
            {
                // The Login event goes out before the response is posted, and the response is
                // still delivered, so observers also receive the unauthorized result.
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {// token 失效
                    RxBus.post(RxEvents.Login()) // 重新登录一次
                }
                settingData.postValue(it)
            },
            {
                settingData.postValue(getErrorBean(it, SettingResponse::class.java))
            }
        )
    }

    val userData = MutableLiveData<UserInfoResponse>()

    fun loadUserData() {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.userMessage(),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {// token 失效
                    RxBus.post(RxEvents.Login()) // 重新登录一次
                }
                userData.postValue(it)
            },
            {
                userData.postValue(getErrorBean(it, UserInfoResponse::class.java))
            }
        )
    }

    val joinActivityData = MutableLiveData<ActivityResponse>()

    /**
     * The type argument is not sent to the server and is only attached to the response when it
     * arrives.
     */
    fun postJoinActivityData(obj: JSONObject, type: String?) {
        val body: RequestBody = obj.toString().toRequestBody("application/json".toMediaType())
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.joinActivityData(body),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {// token 失效
                    RxBus.post(RxEvents.Login()) // 重新登录一次
                }
                // When type is null, the response keeps the type value it already carries;
                // otherwise the caller's value overwrites it.
                if (type != null) {
                    it.type = type
                }
                joinActivityData.postValue(it)
            },
            {
                joinActivityData.postValue(getErrorBean(it, ActivityResponse::class.java))
            }
        )

    }

    val feedBookData = MutableLiveData<BaseResponse>()

    fun postFeedData(obj: JSONObject) {
        val body: RequestBody = obj.toString().toRequestBody("application/json".toMediaType())
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.feedBookData(body),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {// token 失效
                    RxBus.post(RxEvents.Login()) // 重新登录一次
                }
                feedBookData.postValue(it)
            },
            {
                feedBookData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }


    val rechargeMoneyData = MutableLiveData<RechargeMoneyResponse>()

    /**
     * Only obj is sent, while gid, code, saveEvent and isRepeatOrder are copied onto the response
     * so the observer can match it to this purchase.
     */
    fun postChargeData(obj: JSONObject, gid: Int, code: String, saveEvent: Boolean, isRepeatOrder: Boolean) {
        val bodyStr: RequestBody = obj.toString().toRequestBody("application/json".toMediaType())
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.rechargeMoney(bodyStr),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {// token 失效
                    RxBus.post(RxEvents.Login()) // 重新登录一次
                }
                it.gid = gid
                it.code = code
                // The receipt is the same JSON text that went out in the body, so for obj {"a":1}
                // the receipt is {"a":1}.
                it.receipt = obj.toString()
                it.saveEvent = saveEvent
                it.repeat = isRepeatOrder
                rechargeMoneyData.postValue(it)
            },
            {
                // On this failure path gid, code, receipt, saveEvent and repeat are left however
                // getErrorBean returns them.
                rechargeMoneyData.postValue(getErrorBean(it, RechargeMoneyResponse::class.java))
            }
        )
    }

    val signData = MutableLiveData<BaseResponse>()
    fun signData(obj: JSONObject) {
        val body: RequestBody = obj.toString().toRequestBody("application/json".toMediaType())
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.postSign(body),
            {
                signData.postValue(it)
            },
            {
                signData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }
}
