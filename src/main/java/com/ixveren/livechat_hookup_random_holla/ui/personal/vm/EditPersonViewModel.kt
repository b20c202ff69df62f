/*
 * Fetches the current user's profile and photos, uploads an avatar, saves profile changes and
 * cancels a follow, with one LiveData per request. Every call goes through rxHttpSubscribe with
 * the same pair of callbacks. On success, a login event is posted when errorCode equals the
 * unauthorized code, and the reply is published regardless. On failure, the object getErrorBean
 * builds for that response type is published, so observers get a value on failure as well as
 * success. The methods share no state and can be called in any order. Because postValue keeps only
 * the latest pending value, two quick calls to the same method may show the observer only the
 * second reply.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.vm

import androidx.lifecycle.MutableLiveData

import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.PhotoResponse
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
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

class EditPersonViewModel:BaseViewModel() {
    val uploadAvatarData = MutableLiveData<UploadAvatarResponse>()
    val updateUserData = MutableLiveData<BaseResponse>()
    val cancelFollowData = MutableLiveData<BaseResponse>()
    val userData = MutableLiveData<UserInfoResponse>()
    val userPhotoData = MutableLiveData<PhotoResponse>()

    /**
     * The caller's JSON is serialized unchanged into an application/json body, and its keys are
     * not checked here.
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
    /**
     * Sends the whole file as a multipart part named "file", together with its own file name. The
     * position is not uploaded; it is only echoed back on the reply.
     */
    fun uploadAvatar(imageFile: File, position: Int) {
        // The part is labelled multipart/form-data rather than an image type. OkHttp reads the
        // file when the request body is written, so the file must still exist at that point.
        val requestFile =
            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), imageFile)
        // MultipartBody.Part is used to send also the actual file name
        val body =
            MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile)
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.uploadFile(body),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                // Set before posting so the observer reads the position together with the upload
                // result.
                it.position = position
                uploadAvatarData.postValue(it)
            },
            Consumer {
                uploadAvatarData.postValue(getErrorBean(it, UploadAvatarResponse::class.java))
            }
        )
    }

    /**
     * Builds the JSON body the same way as cancelFollowData. Only the server's reply is published;
     * nothing local is updated.
     */
    fun postUpdateUserData(json: JSONObject) {
        var requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.updateUserData(requestBody),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                updateUserData.postValue(it)
            },
            Consumer {
                updateUserData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

    /**
     * Takes no arguments and replaces userData with the latest profile reply, or with the error
     * object on failure.
     */
    fun loadUserData() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.userMessage(),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                userData.postValue(it)
            },
            Consumer {
                userData.postValue(getErrorBean(it,UserInfoResponse::class.java))
            }
        )
    }

    /**
     * Follows the same pattern for the photo list, publishing into userPhotoData.
     */
    fun getPhotosData() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.userPhotoData(),
            Consumer {
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                userPhotoData.postValue(it)
            },
            Consumer {
                userPhotoData.postValue(getErrorBean(it,PhotoResponse::class.java))
            }
        )
    }
}
