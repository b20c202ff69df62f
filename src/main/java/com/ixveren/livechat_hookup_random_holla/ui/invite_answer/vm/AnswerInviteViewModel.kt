/*
 * Runs the server calls for the call-answer screen: hang-up, call setup, the token store, the
 * balance, a recharge and a user's details. Each method sends its request through rxHttpSubscribe
 * and posts the result into its own LiveData field, which the screen observes. A failure is turned
 * into a response object of the same type by getErrorBean, so observers get one type on both
 * paths. An unauthorized error code also sends a Login event on RxBus before the response is
 * posted.
 */
package com.ixveren.livechat_hookup_random_holla.ui.invite_answer.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnswerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeMoneyResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class AnswerInviteViewModel : BaseViewModel() {
    val hangUpData = MutableLiveData<BaseResponse>()
    fun getHangUpData(call_id: Int?) {
        // call_id is passed to the API unchanged, null included.
        rxHttpSubscribe(RetrofitClient.serverApi.hangUp(call_id), {
            if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
            // postValue hands the value to the main thread, so it can be called from a background
            // callback. If several posts land before that thread runs, observers see only the last
            // one.
            hangUpData.postValue(it)
        }, {
            hangUpData.postValue(getErrorBean(it, BaseResponse::class.java))
        })
    }

    val callUpData = MutableLiveData<AnswerResponse>()
    /**
     * The JSON object goes out as an application/json request body built from its string form.
     */
    fun getCallUpData(json: JSONObject) {
        rxHttpSubscribe(RetrofitClient.serverApi.callUpData(
            RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        ), {
            if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
            callUpData.postValue(it)
        }, {
            callUpData.postValue(getErrorBean(it, AnswerResponse::class.java))
        })
    }

    val storeData = MutableLiveData<StoreResponse>()
    fun loadStoreData() {
        rxHttpSubscribe(RetrofitClient.serverApi.tokenListData(), {
            if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
            storeData.postValue(it)
        }, {
            storeData.postValue(getErrorBean(it, StoreResponse::class.java))
        })
    }

    val amountData = MutableLiveData<AmountResponse>()
    fun loadAmountData() {
        rxHttpSubscribe(RetrofitClient.serverApi.tokenAmountData(), {
            if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
            amountData.postValue(it)
        }, {
            amountData.postValue(getErrorBean(it, AmountResponse::class.java))
        })
    }

    val rechargeMoneyData = MutableLiveData<RechargeMoneyResponse>()
    fun postChargeData(json: JSONObject) {
        // The request is built before subscribing. Inside the lambdas, it then refers to the
        // response or error, not to this local.
        val it = RetrofitClient.serverApi.rechargeMoney(
            RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        )
        rxHttpSubscribe(it, {
            // The response is still posted after the Login event, so the observer must check
            // errorCode itself.
            if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
            rechargeMoneyData.postValue(it)
        }, {
            rechargeMoneyData.postValue(getErrorBean(it, RechargeMoneyResponse::class.java))
        })
    }

    val detailsData = MutableLiveData<AnchorDetailResponse>()
    /**
     * The same pattern as above, with the result delivered to detailsData.
     */
    fun getDetailsData(user_id : Int) {
        rxHttpSubscribe(RetrofitClient.serverApi.detailsData(user_id), {
            if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
            detailsData.postValue(it)
        }, {
            detailsData.postValue(getErrorBean(it, AnchorDetailResponse::class.java))
        })
    }


}
