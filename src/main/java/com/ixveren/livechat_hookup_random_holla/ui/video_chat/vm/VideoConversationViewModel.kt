/*
 * A view model for a video call screen that sends each server request through rxHttpSubscribe and
 * hands the result to the screen through one MutableLiveData per request. Every method follows the
 * same path: call a RetrofitClient.serverApi endpoint, and on success publish the parsed response,
 * after raising an RxEvents.Login event on RxBus if the server reports HttpCode.UNAUTHORIZED. On
 * failure, getErrorBean turns the throwable into a response of the same type, so each LiveData
 * carries one type on both paths. The gift and recharge methods also copy caller-side values onto
 * the response before publishing it.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChargeListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeMoneyResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SendGiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Calls do not depend on each other and can run in any order; each writes only to its own
 * LiveData.
 */
class VideoConversationViewModel :BaseViewModel(){
    /**
     * Values are set with postValue, so they can come from a background thread. Several posts
     * before the main thread runs deliver only the last one to observers.
     */
    val hangUpData = MutableLiveData<BaseResponse>()
    val videoBlurData = MutableLiveData<BaseResponse>()
    val giftData = MutableLiveData<GiftResponse>()
    val sentGiftData = MutableLiveData<SendGiftResponse>()
    val chargeListData = MutableLiveData<ChargeListResponse>()
    val userData = MutableLiveData<UserInfoResponse>()
    val storeData = MutableLiveData<StoreResponse>()
    val amountData = MutableLiveData<AmountResponse>()
    val rechargeMoneyData = MutableLiveData<RechargeMoneyResponse>()
    val userFollowData = MutableLiveData<BaseResponse>()
    val detailsData = MutableLiveData<AnchorDetailResponse>()

    /**
     * call_id is nullable and passed to the endpoint unchanged.
     */
    fun getHangUpData(call_id: Int?) {
        rxHttpSubscribe(RetrofitClient.serverApi.hangUp(call_id),
            Consumer {
                // The Login event does not stop delivery: the unauthorized response is still
                // posted, so observers also see it and must check errorCode themselves.
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                hangUpData.postValue(it)
            }, Consumer {
                // The failure path has no RxBus post, so only responses the server actually
                // returned can trigger the Login event.
                hangUpData.postValue(getErrorBean(it, BaseResponse::class.java))
            })
    }

    fun getDetailsData(user_id: Int) {
        rxHttpSubscribe(RetrofitClient.serverApi.detailsData(user_id),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                detailsData.postValue(it)
            }, Consumer {
                detailsData.postValue(getErrorBean(it, AnchorDetailResponse::class.java))
            })
    }

    fun postUserFollow(user_id: Int) {
        rxHttpSubscribe(RetrofitClient.serverApi.userFollow(user_id),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                userFollowData.postValue(it)
            }, Consumer {
                userFollowData.postValue(getErrorBean(it, BaseResponse::class.java))
            })
    }

    /**
     * blurValue is passed to the endpoint as given, without being checked here.
     */
    fun videoBlurData(call_id: Int?, blurValue: String?) {
        rxHttpSubscribe(RetrofitClient.serverApi.videoBlur(call_id, blurValue),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                videoBlurData.postValue(it)
            }, Consumer {
                videoBlurData.postValue(getErrorBean(it, BaseResponse::class.java))
            })
    }

    fun giftListData(gid: Int) {
        rxHttpSubscribe(RetrofitClient.serverApi.giftList(gid),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                giftData.postValue(it)
            }, Consumer {
                giftData.postValue(getErrorBean(it, GiftResponse::class.java))
            })
    }

    /**
     * giftName, icon and svagaPath are not sent to the server. They are stored on the success
     * response so the observer can show the gift without looking it up again.
     */
    fun sendGiftData(call_id: Int?, gift_id: Int?, giftName: String, icon: Int, svagaPath: String) {
        rxHttpSubscribe(RetrofitClient.serverApi.sendGift(call_id, gift_id),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                it.giftIcon=icon
                it.giftName=giftName
                // gift_id must be non-null whenever a success response arrives, because !! throws
                // inside the success consumer when it is null.
                it.id= gift_id!!
                it.svagaPath=svagaPath
                sentGiftData.postValue(it)
            }, Consumer {
                // Error beans do not get giftName, icon, svagaPath or id, so observers must not
                // rely on those fields after a failure.
                sentGiftData.postValue(getErrorBean(it, SendGiftResponse::class.java))
            })
    }

    /**
     * Takes no arguments; the endpoint decides which charge list to return.
     */
    fun chargeData() {
        rxHttpSubscribe(RetrofitClient.serverApi.chargeList(),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                chargeListData.postValue(it)
            }, Consumer {
                chargeListData.postValue(getErrorBean(it, ChargeListResponse::class.java))
            })
    }

    fun loadUserData() {
        rxHttpSubscribe(RetrofitClient.serverApi.userMessage(),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                userData.postValue(it)
            }, Consumer {
                userData.postValue(getErrorBean(it, UserInfoResponse::class.java))
            })
    }

    /**
     * Fills storeData from tokenListData, while loadAmountData fills amountData from
     * tokenAmountData; the two are separate requests with separate results.
     */
    fun loadStoreData() {
        rxHttpSubscribe(RetrofitClient.serverApi.tokenListData(),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                storeData.postValue(it)
            }, Consumer {
                storeData.postValue(getErrorBean(it, StoreResponse::class.java))
            })
    }

    fun loadAmountData() {
        rxHttpSubscribe(RetrofitClient.serverApi.tokenAmountData(),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                amountData.postValue(it)
            }, Consumer {
                amountData.postValue(getErrorBean(it, AmountResponse::class.java))
            })
    }

    /**
     * The same JSONObject is serialized twice: once for the request body and once as the receipt
     * copied onto the response. Changing it between those steps would make the two differ.
     */
    fun postChargeData(json: JSONObject, gid: Int, code: String) {
        val requestBody: RequestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(RetrofitClient.serverApi.rechargeMoney(requestBody),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                // gid and code are echoed onto the success response so the observer can tell which
                // purchase and receipt the result belongs to.
                it.receipt = json.toString()
                it.gid = gid
                it.code = code
                rechargeMoneyData.postValue(it)
            }, Consumer {
                // As with gifts, the error bean carries no receipt, gid or code.
                rechargeMoneyData.postValue(
                    getErrorBean(
                        it,
                        RechargeMoneyResponse::class.java
                    )
                )
            })
    }

}
