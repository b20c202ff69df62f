/*
 * Runs the account server calls (pre-login, login, avatar upload, email check and profile update)
 * and publishes each outcome to its own MutableLiveData. Each call goes through rxHttpSubscribe
 * against RetrofitClient.serverApi. Every success handler first posts RxEvents.Login on RxBus when
 * errorCode equals the unauthorized code, and still posts the response afterwards. Every error
 * handler posts a bean built by getErrorBean for the matching response type. Observers therefore
 * get a value on both paths and must read errorCode to tell them apart. Login also writes token,
 * user id and the login flag to AppPreferences before broadcasting LoginSuccess.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.LoginPreResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.LoginResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UploadAvatarResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class AccountViewModel : BaseViewModel() {

    /**
     * Each LiveData is fed by one method only, and postValue lets the Rx callbacks update it from
     * any thread.
     */
    val loginData = MutableLiveData<LoginResponse>()
    val uploadAvatarData = MutableLiveData<UploadAvatarResponse>()
    val loginDataPre = MutableLiveData<LoginPreResponse>()
    val checkEmailData = MutableLiveData<BaseResponse>()
    val updateUserData = MutableLiveData<BaseResponse>()

    fun getLoginPreData(json: JSONObject) {
        // The JSONObject is serialized as is and sent as an application/json body, so field names
        // must match what the server expects.
        val jsonBody = json.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.loginPre(jsonBody),
            consumer = Consumer { response ->
                if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                    // An unauthorized code triggers the re-login event but does not suppress
                    // delivery, so loginDataPre still receives the response.
                    RxBus.post(RxEvents.Login())
                }
                loginDataPre.postValue(response)
            },
            tConsumer = Consumer { e ->
                loginDataPre.postValue(getErrorBean(e, LoginPreResponse::class.java))
            }
        )
    }




    fun login(json: JSONObject) {
        val jsonBody = json.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.login(jsonBody),
            consumer = Consumer { response ->
                if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                // Preferences change only when data is present, so a response without data leaves
                // the earlier token, userId and isLogin untouched.
                if (response.data != null) {
                    AppPreferences.instance.token = response.data!!.api_token
                    AppPreferences.instance.userId = response.data!!.id
                    AppPreferences.instance.isLogin = true
                    // LoginSuccess goes out on RxBus before loginData is posted, so bus listeners
                    // may react before LiveData observers do.
                    RxBus.post(RxEvents.LoginSuccess())
                }
                loginData.postValue(response)
            },
            tConsumer = Consumer { e ->
                AppPreferences.instance.isLogin = false
                loginData.postValue(getErrorBean(e, LoginResponse::class.java))
            }
        )
    }

    fun uploadAvatar(imageFile:File){
        // The file's bytes become the whole request body, labelled multipart/form-data, and no
        // MultipartBody parts are built here.
        val requestBody = imageFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.uploadAvatar(requestBody),
            consumer = Consumer { response ->
                if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }

                uploadAvatarData.postValue(response)
            },
            tConsumer = Consumer { e ->

                uploadAvatarData.postValue(getErrorBean(e, UploadAvatarResponse::class.java))
            }
        )
    }

    /**
     * The account string is handed straight to checkEmail with no JSON wrapping, unlike the other
     * calls.
     */
    fun postCheckData(account:String) {
        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.checkEmail(account),
            consumer = Consumer { response ->
                if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                checkEmailData.postValue(response)
            },
            tConsumer = Consumer { e ->
                checkEmailData.postValue(getErrorBean(e, BaseResponse::class.java))
            }
        )
    }

    /**
     * The update payload is serialized like the login JSON, and the result comes back only as a
     * BaseResponse through updateUserData.
     */
    fun postUpdateUserData(json: JSONObject){
        val jsonBody = json.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.updateUserData(jsonBody),
            consumer = Consumer { response ->
                if (response.errorCode == HttpCode.UNAUTHORIZED.code) {
                    RxBus.post(RxEvents.Login())
                }
                updateUserData.postValue(response)
            },
            tConsumer = Consumer { e ->
                updateUserData.postValue(getErrorBean(e, BaseResponse::class.java))
            }
        )
    }


}
