/*
 * Each public method sends one server request through rxHttpSubscribe and publishes the outcome
 * into its own MutableLiveData, which observers watch for results. On success, a response whose
 * errorCode equals the unauthorized code first makes a Login event go out on RxBus and is then
 * still posted, so observers receive it too. On failure, getErrorBean is given the throwable and
 * the expected response class, and its result is posted to the same field, so observers get one
 * type either way. The requests share no state beyond these fields, and no call order is needed.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserMessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.VideoListBean
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class DetailsViewModel : BaseViewModel() {

    /**
     * 详情数据
     */
    val detailsData = MutableLiveData<AnchorDetailResponse>()
    /**
     * Each field below is written only by its matching method, through postValue, so it can be set
     * off the main thread; if two results are posted before the main thread runs, observers see
     * only the later one.
     */
    val callData = MutableLiveData<CallResponse>()
    val userMsgData = MutableLiveData<UserMessageResponse>()
    val userFollowData = MutableLiveData<BaseResponse>()
    val reportData = MutableLiveData<BaseResponse>()
    val blackData = MutableLiveData<BaseResponse>()
    val banksData = MutableLiveData<BankResponse>()
    val videoListData = MutableLiveData<VideoListBean>()


    fun postBankData(type: Int, range: Int, anchor_id: String) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.bankData(type, range, anchor_id),
            {
                // The Login event is posted before the value, and the unauthorized response is
                // still delivered, so observers must check errorCode themselves rather than assume
                // success.
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                banksData.postValue(it)
            }) {
            // This error branch receives the throwable from the request, and the converted
            // BankResponse replaces any earlier value in banksData.
            banksData.postValue(getErrorBean(it, BankResponse::class.java))
        }
    }


    /**
     * 获取详情信息
     */
    fun getDetailsData(user_id: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.detailsData(user_id),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                detailsData.postValue(it)
            }) {
            detailsData.postValue(getErrorBean(it, AnchorDetailResponse::class.java))
        }
    }

    /**
     * callee_id and type are passed unchanged to callData; the result, or an error bean, lands in
     * callData.
     */
    fun call(callee_id: Int, type: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.callData(callee_id, type),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                callData.postValue(it)
            }) {
            callData.postValue(getErrorBean(it, CallResponse::class.java))
        }
    }


    /**
     * call_id goes to the userData endpoint, and the result fills userMsgData, not callData.
     */
    fun getUserMessage(call_id: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.userData(call_id),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                userMsgData.postValue(it)
            }) {
            userMsgData.postValue(getErrorBean(it, UserMessageResponse::class.java))
        }
    }

    fun postUserFollow(user_id: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.userFollow(user_id),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                userFollowData.postValue(it)
            }) {
            userFollowData.postValue(getErrorBean(it, BaseResponse::class.java))
        }
    }

    fun postReport(json: JSONObject) {
        // The JSONObject is turned into its text form and sent as an application/json body; the
        // caller decides the keys.
        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        rxHttpSubscribe(this, RetrofitClient.serverApi.userReport(body),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                reportData.postValue(it)
            }) {
            reportData.postValue(getErrorBean(it, BaseResponse::class.java))
        }
    }

    /**
     * This method has the same shape as postReport, differing only in the endpoint and in writing
     * to blackData.
     */
    fun postBlack(json: JSONObject) {
        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        rxHttpSubscribe(this, RetrofitClient.serverApi.userBlock(body),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                blackData.postValue(it)
            }) {
            blackData.postValue(getErrorBean(it, BaseResponse::class.java))
        }
    }

    /**
     * user_id may be null and is passed as is to videoList, with no check here.
     */
    fun getVideoShow(user_id: Int?) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.videoList(user_id),
            {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                videoListData.postValue(it)
            }) {
            videoListData.postValue(getErrorBean(it, VideoListBean::class.java))
        }
    }

}
