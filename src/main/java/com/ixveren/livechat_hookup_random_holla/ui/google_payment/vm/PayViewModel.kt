/*
 * Loads the store list, the amount list and a detail record from the server API, and sends
 * recharge data to it; each response goes to its own LiveData for observers. Every request runs
 * through rxHttpSubscribe with this view model, which takes one success callback and one error
 * callback. On success, a response whose errorCode equals the unauthorized code also posts a Login
 * event on RxBus. On failure, getErrorBean builds an object of the matching response class from
 * the throwable, so observers get a value on both paths.
 */
package com.ixveren.livechat_hookup_random_holla.ui.google_payment.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeMoneyResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PayViewModel:BaseViewModel() {

    /**
     * Each field holds the latest result of one request, whether it came from the server or was
     * built from an error; nothing here clears it.
     */
    val storeData=MutableLiveData<StoreResponse>()
    val rechargeMoneyData=MutableLiveData<RechargeMoneyResponse>()
    val amountData=MutableLiveData<AmountResponse>()
    val detailsData=MutableLiveData<AnchorDetailResponse>()

    /*
     *充值列表
     */
    fun loadStoreData() {
        rxHttpSubscribe(this,RetrofitClient.serverApi.tokenListData(), Consumer {response ->
            if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                // The method does not return after this, so the unauthorized response is still
                // posted and observers can react to its error code too.
                RxBus.post(RxEvents.Login())
            }
            // postValue hands the value to the main thread, so these callbacks may run on any
            // thread.
            storeData.postValue(response)
        }, Consumer { throwable ->
            storeData.postValue(getErrorBean(throwable, StoreResponse::class.java))
        })
    }

    /*
     *充值通道
     */
    fun postChargeData(
        json: JSONObject,
        gid: Int,
        code: String
    ) {
        // The JSON is serialized once as an application/json body, and the same string is stored
        // as the receipt below.
        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        rxHttpSubscribe(this,RetrofitClient.serverApi.rechargeMoney(body), Consumer {response ->
            if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                RxBus.post(RxEvents.Login())
            }
            // gid and code come from the caller, not the server; they are copied onto the response
            // so whoever observes rechargeMoneyData gets them back with the result.
            response.gid = gid
            response.code = code
            // receipt holds exactly the JSON text that was sent in the request body.
            response.receipt = json.toString()
            rechargeMoneyData.postValue(response)
        }, Consumer { throwable ->
            rechargeMoneyData.postValue(getErrorBean(throwable, RechargeMoneyResponse::class.java))
        })
    }

    /*
    *消费列表
    */
    fun loadAmountData() {
        rxHttpSubscribe(this,RetrofitClient.serverApi.tokenAmountData(), Consumer {response ->
            if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                RxBus.post(RxEvents.Login())
            }
            amountData.postValue(response)
        }, Consumer { throwable ->
            amountData.postValue(getErrorBean(throwable, AmountResponse::class.java))
        })
    }


    /*
    *详情
    */
    fun getDetailsData(user_id: Int) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.detailsData(user_id), Consumer { response ->
                if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                detailsData.postValue(response)
            }, Consumer { throwable ->
                detailsData.postValue(getErrorBean(throwable, AnchorDetailResponse::class.java))
            }
        )
    }

}
