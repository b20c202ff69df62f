/*
 * Drives the chat screen's server requests: each public method starts one request through
 * rxHttpSubscribe with this ViewModel as owner and publishes the outcome to its own LiveData.
 * Every handler follows the same path. A response whose errorCode equals HttpCode.UNAUTHORIZED
 * posts RxEvents.Login on RxBus and is still published. A thrown error becomes an instance of the
 * same response class through getErrorBean, so observers get one type for both success and failure
 * and must inspect errorCode. The methods share only these LiveData fields, and postValue keeps
 * just the latest value if several arrive before the main thread runs.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageDeductionResponse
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

class ChatNewsViewModel : BaseViewModel() {
    val detailsData: MutableLiveData<AnchorDetailResponse> = MutableLiveData()
    val userData: MutableLiveData<UserInfoResponse> = MutableLiveData()
    /**
     * On success this carries the local json, fileName, duration and message id that
     * postMsgDurationData copies onto the server response.
     */
    val msgDurationData: MutableLiveData<MessageDeductionResponse> = MutableLiveData()
    val callData: MutableLiveData<CallResponse> = MutableLiveData()
    val giftData: MutableLiveData<GiftResponse> = MutableLiveData()
    val amountData: MutableLiveData<AmountResponse> = MutableLiveData()
    val notifyData: MutableLiveData<BaseResponse> = MutableLiveData()

    //获取主播详情数据
    fun getDetailsData(user_id: Int) {
        // user_id is passed straight to detailsData, and every method below repeats this same
        // handler shape.
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.detailsData(user_id),
            Consumer<AnchorDetailResponse> { result: AnchorDetailResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    // The login event does not stop delivery, because the unauthorized result is
                    // posted on the next line as well.
                    RxBus.post(RxEvents.Login())
                }
                detailsData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? ->
                detailsData.postValue(
                    getErrorBean(
                        error!!, AnchorDetailResponse::class.java
                    )
                )
            })
    }

    //获取用户数据
    fun loadUserData() {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.userMessage(),
            Consumer<UserInfoResponse> { result: UserInfoResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                userData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? ->
                userData.postValue(
                    getErrorBean(
                        error!!, UserInfoResponse::class.java
                    )
                )
            })
    }

    //消息扣费
    fun postMsgDurationData(
        recipient_id:Int?,
        type:Int?,
        uuid:String?,
        mediaid:String?,
        message:String?,
        senderid:String?,
        sendtime:Long?,
        senderhead:String?,
        senderrole:Int?,
        messagetype:Int?,
        sendernickname:String?,
        senderage:Int?,
        sendergender:Int?,
        isCan_call_back:Boolean?,
        json:String,
        fileName: String,
        duration: Long,
        message_id: Long
    ) {
        // Only the first fourteen parameters go to the server. json, fileName, duration and
        // message_id stay local and are attached to the response below.
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.msgDeduction(
                recipient_id,type,uuid,mediaid,message,senderid,sendtime,senderhead,senderrole,messagetype,sendernickname,senderage,
                sendergender,isCan_call_back
            ),
            Consumer<MessageDeductionResponse> { result: MessageDeductionResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                // The local fields are attached only when errorCode equals HttpCode.SUCCESS. A
                // failed or unauthorized result therefore reaches msgDurationData without them,
                // and observers cannot match it to the local message by those fields.
                if(result.errorCode == HttpCode.SUCCESS.code){
                    result.json = json
                    result.fileName = fileName
                    result.duration = duration
                    result.local_message_id = message_id
                }

                msgDurationData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? ->
                msgDurationData.postValue(
                    getErrorBean(
                        error!!, MessageDeductionResponse::class.java
                    )
                )
            })
    }

    fun call(callee_id: Int, type: Int) {
        // Starts a call request to callee_id with the given type, and the reply goes to callData
        // even when it is unauthorized.
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.callData(callee_id, type),
            Consumer<CallResponse> { result: CallResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                callData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? ->
                callData.postValue(
                    getErrorBean(
                        error!!, CallResponse::class.java
                    )
                )
            })
    }


    fun giftListData(gid: Int) {
        // Requests the gift list for gid and posts either the reply or a converted error to
        // giftData.
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.giftList(gid),
            Consumer<GiftResponse> { result: GiftResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                giftData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? ->
                giftData.postValue(
                    getErrorBean(
                        error!!, GiftResponse::class.java
                    )
                )
            })
    }

    fun loadAmountData() {
        // Takes no arguments, so each call repeats the same request and replaces amountData's
        // value.
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.tokenAmountData(),
            Consumer<AmountResponse> { result: AmountResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                amountData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? ->
                amountData.postValue(
                    getErrorBean(
                        error!!, AmountResponse::class.java
                    )
                )
            })
    }

    fun postNotifyData(json: JSONObject) {
        // The whole JSONObject is serialized with toString as the request body. Because the media
        // type names no charset, OkHttp encodes the string as UTF-8.
        val body = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            json.toString()
        )
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.postChatNotifyData(body),
            Consumer<BaseResponse> { result: BaseResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                notifyData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? ->
                notifyData.postValue(
                    getErrorBean(
                        error!!, BaseResponse::class.java
                    )
                )
            })
    }
}
