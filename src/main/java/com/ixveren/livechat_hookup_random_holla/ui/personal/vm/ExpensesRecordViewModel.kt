/*
 * Loads the expense record list page by page via rxHttpSubscribe. Each reply, or the error object
 * getErrorBean builds from a failure, is published to recordData. An unauthorized errorCode posts
 * a login event, but the reply is still delivered.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ExpeneseRecordResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class ExpensesRecordViewModel :BaseViewModel(){
    val recordData = MutableLiveData<ExpeneseRecordResponse>()

    /**
     * Sends a fixed 10 alongside the caller's page. Each reply replaces the previous recordData
     * value instead of being appended.
     */
    fun getRecordData(page:Int) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.expendRecordData(10,page),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                recordData.postValue(it)
            },
            Consumer {
                recordData.postValue(getErrorBean(it, ExpeneseRecordResponse::class.java))
            }
        )
    }
}
