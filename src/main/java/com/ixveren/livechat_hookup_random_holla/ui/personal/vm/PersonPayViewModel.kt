/*
 * Fetches store items and the account amount for payment, and sends recharge requests, each
 * through rxHttpSubscribe bound to this view model. Each request posts either the server response
 * or a getErrorBean result built from the failure to its own LiveData, and a getter hands that
 * holder out so callers can observe it. An UNAUTHORIZED errorCode also posts RxEvents.Login on
 * RxBus. The three requests need no call order, since each writes only its own holder.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeMoneyResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil

import io.reactivex.functions.Consumer

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class PersonPayViewModel : BaseViewModel() {

    /**
     * These are three independent holders. Every write uses postValue so callbacks on any thread
     * can update them, and if several values arrive before the main thread runs, only the last
     * reaches observers.
     */
    private val storeData = MutableLiveData<StoreResponse>()
    private val amountData = MutableLiveData<AmountResponse>()
    private val rechargeData = MutableLiveData<RechargeMoneyResponse>()

    fun getStoreData(): MutableLiveData<StoreResponse> {
        return storeData
    }

    fun loadStoreData() {
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.tokenListData(),
            consumer = Consumer {
                // An unauthorized reply is still posted after the login event, so observers must
                // check errorCode themselves.
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                storeData.postValue(it)
            },
            tConsumer = Consumer {
                // The error bean is cast to StoreResponse?, so a null result is posted as null and
                // observers must allow for it.
                storeData.postValue(getErrorBean(it, StoreResponse::class.java) as StoreResponse?)
            }
        )
    }

    fun getAmountData(): MutableLiveData<AmountResponse> {
        return amountData
    }

    fun loadAmountData() {
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.tokenAmountData(),
            consumer = Consumer {
                // This follows the same rule as the store load: the unauthorized reply is
                // delivered too.
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                amountData.postValue(it)
            },
            tConsumer = Consumer {
                // A null error bean reaches amountData observers as null.
                amountData.postValue(getErrorBean(it, AmountResponse::class.java) as AmountResponse?)
            }
        )
    }

    fun getRechargeData(): MutableLiveData<RechargeMoneyResponse> {
        return rechargeData
    }

    fun postChargeData(json: JSONObject,gid:Int,code: String, saveEvent:Boolean,isRepeatOrder: Boolean) {
        // The JSON is turned into text once here, and that same text is later copied into receipt.
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            json.toString()
        )
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.rechargeMoney(requestBody),
            consumer = Consumer {
                // Unlike the other two loads, an unauthorized recharge posts nothing to
                // rechargeData, so its observer gets no value for that attempt.
                if(it.errorCode == HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                    return@Consumer
                }
                LogUtil.i("//////jump4:$gid")
                // The request context is stamped onto the response so the observer can act on it.
                // For example, gid 12 with isRepeatOrder true arrives as it.gid == 12 and
                // it.repeat == true, and receipt holds the exact JSON text that was sent.
                it.gid= gid
                it.saveEvent = saveEvent
                it.code = code
                it.receipt = json.toString()
                it.repeat = isRepeatOrder
                rechargeData.postValue(it)
            },
            tConsumer = Consumer {
                // Failures carry none of the stamped fields; only the error bean, or null, is
                // posted.
                rechargeData.postValue(getErrorBean(it, RechargeMoneyResponse::class.java) as RechargeMoneyResponse?)
            }
        )
    }
}
