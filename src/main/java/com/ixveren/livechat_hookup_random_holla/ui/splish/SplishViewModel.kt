/*
 * Sends the launch settings request and exposes its reply to the launch screen through
 * settingData. settingPostData turns the JSON into a request body and subscribes through
 * rxHttpSubscribe. It then posts either the server reply or an error bean built from the failure,
 * so the observer gets a SettingResponse either way.
 */
package com.ixveren.livechat_hookup_random_holla.ui.splish

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SettingResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class SplishViewModel  : BaseViewModel() {
    val settingData : MutableLiveData<SettingResponse> = MutableLiveData()


    fun settingPostData(json: JSONObject ) {
        val mediaType = "application/json".toMediaTypeOrNull()
        val requestBody = RequestBody.create(mediaType, json.toString())
        rxHttpSubscribe(this,
            RetrofitClient.firstServerApi.settingData(requestBody),
            Consumer {
                // An unauthorized code also broadcasts a login event on RxBus, but the reply is
                // still posted so the launch screen continues.
                if (it.errorCode==HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                settingData.postValue(it) }, Consumer {
                settingData.postValue(getErrorBean(it,SettingResponse::class.java)) })

    }

}
