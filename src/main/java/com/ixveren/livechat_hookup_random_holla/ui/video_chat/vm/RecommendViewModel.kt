/*
 * Fetches the anchor list from the server and publishes the outcome through hotData, the single
 * channel observers read for both success and failure. getHotData passes the caller's quick string
 * along with the fixed arguments 10 and 1.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class RecommendViewModel: BaseViewModel() {

    val hotData: MutableLiveData<AnchorListResponse> = MutableLiveData()

    fun getHotData(quick: String) {
        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.anchorList(quick, 10,1),
            consumer = Consumer {
                // An unauthorized code raises a login event on RxBus, but the response is still
                // posted, so observers get a result either way.
                if (it.errorCode==HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                hotData.postValue(it)
            },
            tConsumer = Consumer {
                hotData.postValue(getErrorBean(it, AnchorListResponse::class.java))
            }
        )
    }
}
