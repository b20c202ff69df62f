/*
 * Holds a single LiveData for bank results and fills it the same way DetailsViewModel does. The
 * request goes through rxHttpSubscribe, an unauthorized errorCode posts a Login event, and then
 * either the response or a converted error object is published.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

class LntimateViewModel : BaseViewModel() {


    val banksData = MutableLiveData<BankResponse>()

    fun postBankData(type: Int, range: Int, anchor_id: String) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.bankData(type, range, anchor_id),
            {
                // The response is still posted after the Login event, so observers see the
                // unauthorized code.
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) RxBus.post(RxEvents.Login())
                banksData.postValue(it)
            }) {
            // Failures produce a BankResponse through getErrorBean, so banksData holds one type.
            banksData.postValue(getErrorBean(it, BankResponse::class.java))
        }
    }


}
