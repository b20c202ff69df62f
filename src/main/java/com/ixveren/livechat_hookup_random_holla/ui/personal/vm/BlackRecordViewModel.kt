/*
 * Loads the block list a page at a time and removes users from it. Each server reply goes into its
 * own LiveData for the screen to observe. Both calls pass this view model, the request and two
 * callbacks to rxHttpSubscribe. On success, the callback posts a login event when errorCode is the
 * unauthorized code, then publishes the reply anyway. On failure, it publishes whatever
 * getErrorBean builds from the throwable.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BlackListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.DropBlackResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class BlackRecordViewModel:BaseViewModel() {
    val blackListData = MutableLiveData<BlackListResponse>()
    val dropBlackData = MutableLiveData<DropBlackResponse>()

    /**
     * Passes a fixed 10 along with the caller's page. Each reply replaces the LiveData value
     * rather than being merged, so collecting several pages is left to the observer.
     */
    fun getUserData(page:Int) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.blackListData(10,page),
            Consumer {
                // The login event does not stop delivery: an unauthorized reply still reaches
                // blackListData.
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                blackListData.postValue(it)
            },
            Consumer {
                blackListData.postValue(getErrorBean(it,BlackListResponse::class.java))
            }
        )
    }
    /**
     * The position is never sent to the server. It is written onto the reply so the observer can
     * tell which of its items the removal result belongs to.
     */
    fun postDropBlackData(json: JSONObject,position:Int){

        var requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.dropBlackData(requestBody),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                it.position = position
                dropBlackData.postValue(it)
            },
            Consumer {
                dropBlackData.postValue(getErrorBean(it,DropBlackResponse::class.java))
            }
        )
    }
}
