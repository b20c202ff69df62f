/*
 * Handles user account requests: fetching the user, signing out, reporting online and offline,
 * uploading an avatar, updating the profile, sending feedback, deleting the account and loading
 * the sign list. Every request takes the same path: it builds a body if one is needed, calls the
 * server API through rxHttpSubscribe, and posts either the response or a getErrorBean result to
 * that request's own LiveData. A response whose errorCode is UNAUTHORIZED also posts
 * RxEvents.Login on RxBus, but it is still delivered. Callers observe through the getters, which
 * always return the same holder, so an observer added late still receives the last posted value.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SignListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UploadAvatarResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject

class PersonViewModel : BaseViewModel() {

    /**
     * There are nine holders, one per request kind, and none is cleared between calls. An observer
     * that attaches again therefore receives the previous result again.
     */
    private val userData = MutableLiveData<UserInfoResponse>()
    private val signOutData = MutableLiveData<BaseResponse>()
    private val onLineData = MutableLiveData<BaseResponse>()
    private val offlineData = MutableLiveData<BaseResponse>()
    private val uploadAvatarData = MutableLiveData<UploadAvatarResponse>()
    private val updateUserData = MutableLiveData<BaseResponse>()
    private val feedBookData = MutableLiveData<BaseResponse>()
    private val deleteAccountData = MutableLiveData<BaseResponse>()
    private val signData = MutableLiveData<SignListResponse>()

    fun getUserData(): MutableLiveData<UserInfoResponse> {
        return userData
    }

    fun loadUserData() {
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.userMessage(),
            consumer = Consumer {
                // Unauthorized replies are still posted after the login event, so observers must
                // check errorCode before reading the user fields.
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                userData.postValue(it)
            },
            tConsumer = Consumer {
                // Unlike the pay view model, there is no cast here, and whatever getErrorBean
                // returns for UserInfoResponse is posted.
                userData.postValue(getErrorBean(it, UserInfoResponse::class.java))
            }
        )
    }

    fun getSignOutData(): MutableLiveData<BaseResponse> {
        return signOutData
    }

    /**
     * user_id goes to signOut as given, null included. Only signOutData is updated here, and no
     * local state is reset.
     */
    fun logoutData(user_id:Int?) {
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.signOut(user_id),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                signOutData.postValue(it)
            },
            tConsumer = Consumer {
                signOutData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

    fun getOnLineData(): MutableLiveData<BaseResponse> {
        return onLineData
    }

    /**
     * The method and the field share the name onLineData. Inside the callbacks the name resolves
     * to the field, because Kotlin keeps functions and properties apart.
     */
    fun onLineData(json: JSONObject) {
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            json.toString()
        )
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.onLineData(requestBody),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                onLineData.postValue(it)
            },
            tConsumer = Consumer {
                onLineData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

    fun getOfflineData(): MutableLiveData<BaseResponse> {
        return offlineData
    }

    /**
     * This has the same name sharing as onLineData. Nothing here orders an offline reply after an
     * earlier online one, and each reply goes only to its own holder.
     */
    fun offlineData(json: JSONObject) {
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            json.toString()
        )
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.offlineData(requestBody),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                offlineData.postValue(it)
            },
            tConsumer = Consumer {
                offlineData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }


    fun getUploadAvatarData(): MutableLiveData<UploadAvatarResponse> {
        return uploadAvatarData
    }

    fun uploadAvatar(imageFile:File) {
        // asRequestBody reads the file when the request is written, so the file must still exist
        // until the upload is sent.
        val requestFile = imageFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.uploadAvatar(requestFile),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                uploadAvatarData.postValue(it)
            },
            tConsumer = Consumer {
                uploadAvatarData.postValue(getErrorBean(it, UploadAvatarResponse::class.java))
            }
        )
    }

    fun getUpdateUserData(): MutableLiveData<BaseResponse> {
        return updateUserData
    }

    /**
     * userData is not touched here. It changes only when loadUserData runs again.
     */
    fun postUpdateUserData(json: JSONObject) {
        // The caller's JSON is sent as it is, and no fields are checked or filled in here.
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            json.toString()
        )
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.updateUserData(requestBody),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                updateUserData.postValue(it)
            },
            tConsumer = Consumer {
                updateUserData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

    fun getFeedBookData(): MutableLiveData<BaseResponse> {
        return feedBookData
    }

    /**
     * The feedback reply lands in feedBookData, and the body is the caller's JSON text.
     */
    fun postFeedData(json: JSONObject) {
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            json.toString()
        )
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.feedBookData(requestBody),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                feedBookData.postValue(it)
            },
            tConsumer = Consumer {
                feedBookData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }


    fun getDeleteAccountData(): MutableLiveData<BaseResponse> {

        return deleteAccountData
    }

    /**
     * As with logout, only deleteAccountData changes here, so any local cleanup must follow from
     * the observed result.
     */
    fun postDeleteAccountData(json: JSONObject) {
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            json.toString()
        )
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.deleteAccount(requestBody),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                deleteAccountData.postValue(it)
            },
            tConsumer = Consumer {
                deleteAccountData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

    fun getSignData(): MutableLiveData<SignListResponse> {

        return signData
    }

    /**
     * Despite the get prefix, this starts a request and returns nothing. The list arrives later
     * through signData, which getSignData exposes.
     */
    fun getSignListData() {
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.signList(),
            consumer = Consumer {
                if(it.errorCode == HttpCode.UNAUTHORIZED.code)
                    RxBus.post(RxEvents.Login())
                signData.postValue(it)
            },
            tConsumer = Consumer {
                signData.postValue(getErrorBean(it, SignListResponse::class.java))
            }
        )
    }
}
