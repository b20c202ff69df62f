/*
 * Fetches and updates the data behind the match screens: match lists, user info, counts, amounts,
 * records, avatar upload and user updates. Each method builds its server call, adding a JSON or
 * file body where needed, and runs it through rxHttpSubscribe bound to this view model. On a reply
 * it posts the login event if errorCode equals the unauthorized code, then posts the reply to that
 * method's own LiveData. On a thrown error it posts getErrorBean's result, typed to the same
 * response class. The methods share no state beyond these fields, and none depends on another
 * having run first.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorNumResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.IniResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchRecordListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchUserResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UploadAvatarResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class MatchViewModel: BaseViewModel() {

    /**
     * There is one LiveData per request method, and a value is posted on every completion, success
     * or error. Because postValue hands off to the main thread, only the last of several values
     * posted before dispatch reaches observers.
     */
    val matchData = MutableLiveData<MatchResponse>()
    val matchUserData = MutableLiveData<MatchUserResponse>()
    val iniData = MutableLiveData<IniResponse>()
    val userData = MutableLiveData<UserInfoResponse>()
    val anchorNum = MutableLiveData<AnchorNumResponse>()
    val amountData = MutableLiveData<AmountResponse>()
    val hotData = MutableLiveData<AnchorListResponse>()
    val recordData = MutableLiveData<MatchRecordListResponse>()
    val uploadAvatarData = MutableLiveData<UploadAvatarResponse>()
    val updateUserData = MutableLiveData<BaseResponse>()


    /**
     * gender is nullable and goes to matchList unchanged. The result fills matchData only, which
     * postMatchData does not touch.
     */
    fun getMatchData(role: Int, gender: Int?) {
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.matchList(role, gender),
            consumer = { matchResponse ->
                if (matchResponse.errorCode == HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                matchData.postValue(matchResponse)
            },
            tConsumer = {
                matchData.postValue(getErrorBean(it, MatchResponse::class.java))
            }
        )
    }

    fun loadIniData() {
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.iniData(),
            consumer = { iniResponse ->
                if (iniResponse.errorCode == HttpCode.UNAUTHORIZED.code) {
                    // This check is repeated in every method. The login event is posted before
                    // postValue, and even an unauthorized reply is still delivered to iniData.
                    RxBus.post(RxEvents.Login())
                }
                iniData.postValue(iniResponse)
            },
            tConsumer = {
                iniData.postValue(getErrorBean(it, IniResponse::class.java))
            }
        )
    }

    /**
     * Only this method writes userData. postUpdateUserData leaves userData unchanged, so changed
     * fields show only after this method runs again.
     */
    fun loadUserData() {
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.userMessage(),
            consumer = { userInfoResponse ->
                if (userInfoResponse.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                userData.postValue(userInfoResponse)
            },
            tConsumer = {
                userData.postValue(getErrorBean(it, UserInfoResponse::class.java))
            }
        )
    }

    fun getAnchorNumData() {
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.anchorNumData(),
            consumer = { anchorNumResponse ->
                if (anchorNumResponse.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                anchorNum.postValue(anchorNumResponse)
            },
            tConsumer = {
                anchorNum.postValue(getErrorBean(it, AnchorNumResponse::class.java))
            }
        )
    }

    /**
     * Takes no input. Each call sends an identical request, and the newest reply replaces
     * amountData.
     */
    fun loadAmountData() {
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.tokenAmountData(),
            consumer = { amountResponse ->
                if (amountResponse.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                amountData.postValue(amountResponse)
            },
            tConsumer = {
                amountData.postValue(getErrorBean(it, AmountResponse::class.java))
            }
        )
    }

    /**
     * Sends the caller's JSON to the matchUserData endpoint and posts to matchUserData. It is
     * separate from getMatchData, which fills matchData with a query rather than a body.
     */
    fun postMatchData(json: JSONObject) {
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.matchUserData(body),
            consumer = { matchUserResponse ->
                if (matchUserResponse.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                matchUserData.postValue(matchUserResponse)
            },
            tConsumer = {
                matchUserData.postValue(getErrorBean(it, MatchUserResponse::class.java))
            }
        )
    }

    /**
     * Only quick varies between calls. The other two anchorList arguments are fixed at 8 and 1,
     * the same constants loadRecordData passes to its call.
     */
    fun getHotData(quick: String) {
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.anchorList(quick, 8, 1),
            consumer = { anchorListResponse ->
                if (anchorListResponse.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                hotData.postValue(anchorListResponse)
            },
            tConsumer = {
                hotData.postValue(getErrorBean(it, AnchorListResponse::class.java))
            }
        )
    }

    /**
     * Takes no input, so every call sends the same request with the fixed 8 and 1. The newest
     * reply replaces recordData.
     */
    fun loadRecordData() {
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.matchRecordData(8, 1),
            consumer = { matchRecordListResponse ->
                if (matchRecordListResponse.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                recordData.postValue(matchRecordListResponse)
            },
            tConsumer = {
                recordData.postValue(getErrorBean(it, MatchRecordListResponse::class.java))
            }
        )
    }

    /**
     * The whole file becomes the request body under the multipart/form-data media type. OkHttp
     * reads a file body when the request is written, so the file must still exist and be readable
     * until the upload runs.
     */
    fun uploadAvatar(imageFile: File) {
        val body = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), imageFile)
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.uploadAvatar(body),
            consumer = { bean ->
                if (bean.errorCode == HttpCode.UNAUTHORIZED.code) {
                    // Unlike the other methods, the error lambda names its throwable and calls
                    // getErrorBean through this explicitly. The behaviour is the same: the failure
                    // is posted as an UploadAvatarResponse.
                    RxBus.post(RxEvents.Login())
                }
                uploadAvatarData.postValue(bean)
            },
            tConsumer = { throwable ->
                uploadAvatarData.postValue(this.getErrorBean(throwable, UploadAvatarResponse::class.java))
            }
        )
    }

    /**
     * Serializes the caller's JSON and posts the reply to updateUserData, not to userData. An
     * observer that wants refreshed user fields has to trigger loadUserData after this completes.
     */
    fun postUpdateUserData(json: JSONObject){
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            viewModel = this,
            RetrofitClient.serverApi.updateUserData(body),
            consumer = { baseResponse ->
                if (baseResponse.errorCode == HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                updateUserData.postValue(baseResponse)
            },
            tConsumer = {
                updateUserData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }
}
