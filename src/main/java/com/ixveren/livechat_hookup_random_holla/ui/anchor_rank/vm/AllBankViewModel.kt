/*
 * Fetches ranking data from the server API and publishes every outcome, success or failure, into
 * the single banksData LiveData that observers read.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class AllBankViewModel : BaseViewModel() {

    val banksData = MutableLiveData<BankResponse>()
    //获取所有排行
    fun postBankData(type:Int,range:Int,anchor_id:String?) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.bankData(type, range,anchor_id),
            Consumer<BankResponse> {
                // An unauthorized response also posts a Login event, and it is still published
                // below so that observers see its error code.
                if(it.errorCode == HttpCode.UNAUTHORIZED.code){
                    //退出登录
                    RxBus.post(RxEvents.Login())
                }

                banksData.postValue(it)
            },
            Consumer {

                // The failure is passed to getErrorBean to build a BankResponse, so observers
                // handle a single type.
                banksData.postValue(getErrorBean(it, BankResponse::class.java))
            }
        )
    }
}
