/*
 * Loads the followed users and the followers in separate pages and cancels a follow, with each
 * request feeding its own LiveData. All three calls go through rxHttpSubscribe with the same
 * shape. On success, a login event is posted when errorCode is the unauthorized code, and the
 * reply is then published regardless. On failure, getErrorBean turns the throwable into the
 * matching response type. The two lists are held apart, so loading one never changes the other's
 * value.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowingResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class FollowViewModel : BaseViewModel() {
    val followingData = MutableLiveData<FollowingResponse>()
    val followersData = MutableLiveData<FollowerResponse>()
    val cancelFollowData = MutableLiveData<BaseResponse>()

    /**
     * Passes a fixed 10 with the caller's page. followingData holds only the most recent reply, so
     * earlier pages must be kept by the observer.
     */
    fun getfollowingData(page:Int) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.followingData(10,page),
            Consumer {
                // The login event is posted first, but the unauthorized reply still reaches
                // followingData afterwards.
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                followingData.postValue(it)
            },
            Consumer {
                followingData.postValue(getErrorBean(it, FollowingResponse::class.java))
            }
        )
    }
    /**
     * Mirrors getfollowingData for the followers list. It uses FollowerResponse and its own
     * LiveData, so the two lists never overwrite each other.
     */
    fun getfollowersData(page:Int) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.followersData(10,page),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                followersData.postValue(it)
            },
            Consumer {
                followersData.postValue(getErrorBean(it, FollowerResponse::class.java))
            }
        )
    }
    /**
     * The caller's JSON is sent unchanged as the body. Unlike the block-list removal, no position
     * is attached to the reply, so the observer only learns success or failure.
     */
    fun cancelFollowData(json: JSONObject) {
        var requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.postCancelFollowData(requestBody),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                cancelFollowData.postValue(it)
            },
            Consumer {
                cancelFollowData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }
}
