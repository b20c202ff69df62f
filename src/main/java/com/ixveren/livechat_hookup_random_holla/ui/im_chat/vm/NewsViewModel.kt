/*
 * Loads call records and server data, starting each request through rxHttpSubscribe and posting
 * its result to its own LiveData. Unauthorized replies post RxEvents.Login on RxBus and are still
 * published. Thrown errors become beans of the same response class through getErrorBean, so
 * observers check errorCode in every case.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallRecordResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ServerResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class NewsViewModel : BaseViewModel() {
    val recordData: MutableLiveData<CallRecordResponse> = MutableLiveData()
    val serverData: MutableLiveData<ServerResponse> = MutableLiveData()

    //获取通话记录数据
    fun loadRecordData() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.recordData(20, 1),
            Consumer<CallRecordResponse> { result: CallRecordResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                recordData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? -> recordData.postValue(getErrorBean(error!!, CallRecordResponse::class.java)) })
    }

    //获取在线通信主机数据
    fun loadServerData() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.serverData(),
            Consumer<ServerResponse> { result: ServerResponse ->
                if (result.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                serverData.postValue(result)
            },
            Consumer<Throwable?> { error: Throwable? -> serverData.postValue(getErrorBean(error!!, ServerResponse::class.java)) })
    }
}
