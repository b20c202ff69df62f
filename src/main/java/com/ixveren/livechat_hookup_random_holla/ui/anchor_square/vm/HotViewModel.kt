/*
 * Loads the paged anchor list and the current user's info from the server API and publishes each
 * result to LiveData. Both requests go through rxHttpSubscribe, tied to this view model. Success
 * and failure both post a value: failures are turned into a response bean by getErrorBean, so
 * observers check errorCode rather than seeing an exception. An unauthorized errorCode also posts
 * a Login event on RxBus.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

class HotViewModel : BaseViewModel() {

    val hotData = MutableLiveData<AnchorListResponse>()
    val userData = MutableLiveData<UserInfoResponse>()


    /**
     * The page size is fixed at 10; quick and page are passed to anchorList as given.
     */
    fun getHotData(quick:String, page:Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.anchorList(quick, 10, page), consumer = {
            if(it.errorCode == HttpCode.UNAUTHORIZED.code){
                RxBus.post(RxEvents.Login())
            }
            hotData.postValue(it)
        }, tConsumer = {
            hotData.postValue(getErrorBean(it,AnchorListResponse::class.java))
        })
    }


    /**
     * Uses the same pattern as getHotData, but posts to userData.
     */
    fun loadUserData() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.userMessage(),
            consumer = {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                userData.postValue(it)
            },
            tConsumer = {
                userData.postValue(
                    getErrorBean(
                        it,
                        UserInfoResponse::class.java
                    )
                )
            }
        )
    }

}
