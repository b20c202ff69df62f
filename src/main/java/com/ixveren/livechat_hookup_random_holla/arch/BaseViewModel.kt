/*
 * Base for the app's view models: it owns a CompositeDisposable that is disposed when the view
 * model is cleared, and it turns failed requests into response beans so LiveData observers receive
 * one type for both success and failure. getErrorBean builds that bean from an HttpException's
 * body or from any other failure. For parsed HTTP errors it also hands the bean to
 * handleHttpException, which either broadcasts an upgrade intent or posts a login event on RxBus.
 * loadAgoraTokenData follows this pattern: the response or the error bean is posted to
 * agoraTokenData.
 */
package com.ixveren.livechat_hookup_random_holla.arch

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.App
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AgoraTokenResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.network.intercepter.HttpError
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.HttpException

abstract class BaseViewModel : ViewModel() {

    /**
     * Anything added here is disposed in onCleared, so its callbacks stop once the view model is
     * cleared.
     */
    val disposable = CompositeDisposable()

    override fun onCleared() {
        disposable.dispose()//取消所有订阅
        super.onCleared()
    }

    /*错误订阅处理*/
    protected fun <B : BaseResponse> getErrorBean(throwable: Throwable, beanClass: Class<B>): B {
        // Turns a failed request into a beanClass instance, so observers handle success and
        // failure as one type. HTTP errors parse the error body; other failures get a fresh
        // instance with errorCode HttpError.errorCode.
        var response: BaseResponse
        if (throwable is HttpException) {
            val httpException = throwable
            val errBody = httpException.response()?.errorBody() as ResponseBody
            try {
                // The body stream can be read only once, so errStr is the only copy of it.
                val errStr = errBody.string().toString()
                response = Gson().fromJson(errStr, beanClass)
                // The HTTP status replaces any errorCode from the JSON, so handleHttpException
                // matches on the status. For example, status 401 gives errorCode 401 whatever the
                // body held.
                response.errorCode = throwable.code()
                handleHttpException(response)
            } catch (e: Exception) {
                LogUtil.i("login_message1:" + httpException.message())
                // Fallback for a body that is not the JSON bean (e.g. an empty body or a gateway's
                // page): an empty beanClass instance carrying the status code. newInstance needs a
                // public no-arg constructor.
                response = beanClass.newInstance()
                response.errorCode = httpException.code()
                response.message = "Abnormal data!"
            }
        } else {
            // This has the same effect as beanClass.newInstance(): a blank bean, so beanClass
            // needs a public no-arg constructor on this path too.
            response = Class.forName(beanClass.name).newInstance() as B
            LogUtil.i("login_message2:" + throwable.message+"/////beanClass.name:"+beanClass.name+"/////beanClass.code:"+throwable.cause)
            response.message = "Network abnormality!"
            // Every non-HTTP failure gets this same code, so observers cannot tell one cause from
            // another by the code alone.
            response.errorCode = HttpError.errorCode
        }

        return response as B
    }

    /*处理Http异常*/
    private fun handleHttpException(response: BaseResponse) {
        val intent = Intent()
        val bundle: Bundle
        // Only the two codes below trigger an action; any other status is left to the observer.
        // For APP_UPDATE, the bean's message is sent as the url extra of the upgrade broadcast.
        when (response.errorCode) {
            HttpCode.APP_UPDATE.code -> {
                intent.action = "cn.videochat.action.upgrade"
                bundle = Bundle()
                bundle.putString("url", response.message)
                intent.putExtras(bundle)
                App.instance.sendBroadcast(intent)
            }
            HttpCode.UNAUTHORIZED.code -> {
                LogUtil.i("//////token:")
                // Posts a login event for whatever listens on RxBus; the bean is still returned to
                // the caller afterwards.
                RxBus.post(RxEvents.Login())
            }
        }
    }

    val agoraTokenData = MutableLiveData<AgoraTokenResponse>()
    fun loadAgoraTokenData(){
        rxHttpSubscribe(this, RetrofitClient
            .serverApi
            .agoraTokenData(), Consumer<AgoraTokenResponse> {
                // A successful response can still carry UNAUTHORIZED in its body; the login event
                // is posted, and the value is delivered anyway.
                if (it.errorCode == HttpCode.UNAUTHORIZED.code) {//token失效
                    RxBus.post(RxEvents.Login())
                }
                // postValue lets this run on any thread; LiveData delivers the value on the main
                // thread and keeps only the last one if several arrive before delivery.
                agoraTokenData.postValue(it)
            }, Consumer<Throwable> {
                agoraTokenData.postValue(getErrorBean(it, AgoraTokenResponse::class.java))
            })
    }
}
