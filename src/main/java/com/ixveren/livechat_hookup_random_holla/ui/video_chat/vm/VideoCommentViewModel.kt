/*
 * Wraps four server calls (tag list, comment submission, anchor details and call report), and each
 * one publishes its result into its own LiveData field. Every call goes through rxHttpSubscribe
 * with this view model, a success consumer and an error consumer. On success, an unauthorized
 * error code first posts a login event on RxBus, and then the response is posted. On failure,
 * getErrorBean turns the throwable into an instance of the expected response type. The two submit
 * methods send the given JSONObject as an application/json body.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat.vm

import androidx.lifecycle.MutableLiveData
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.TagListResponse
import com.ixveren.livechat_hookup_random_holla.network.client.RetrofitClient
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class VideoCommentViewModel: BaseViewModel() {

    val detailsData: MutableLiveData<AnchorDetailResponse> = MutableLiveData()
    val tagListData: MutableLiveData<TagListResponse> = MutableLiveData()
    /**
     * commitCommentData and callReportData share the BaseResponse type but stay separate, so an
     * observer of one never receives the other's result.
     */
    val commitCommentData: MutableLiveData<BaseResponse> = MutableLiveData()
    val callReportData: MutableLiveData<BaseResponse> = MutableLiveData()

    fun loadTagListData() {
        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.tagList(),
            consumer = Consumer {
                if (it.errorCode==HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                tagListData.postValue(it)
            },
            tConsumer = Consumer {
                tagListData.postValue(getErrorBean(it, TagListResponse::class.java))
            }
        )
    }

    fun commitData(json: JSONObject) {
        // The JSONObject's text becomes the raw request body, so keys go out exactly as the caller
        // put them into the object.
        val body: RequestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.commitData(body),
            consumer = Consumer {
                if (it.errorCode==HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                commitCommentData.postValue(it)
            },
            tConsumer = Consumer {
                // The error path posts a constructed response instead of leaving the field
                // unchanged. The screen can therefore react to failures through the same observer
                // it uses for success.
                commitCommentData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }
    
    /**
     * user_id is passed unchanged to the details request. The result replaces any earlier value
     * held in detailsData.
     */
    fun getDetailsData(user_id: Int) {
        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.detailsData(user_id),
            consumer = Consumer {
                if (it.errorCode==HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                detailsData.postValue(it)
            },
            tConsumer = Consumer {
                detailsData.postValue(getErrorBean(it, AnchorDetailResponse::class.java))
            }
        )
    }

    fun callReportCommit(json: JSONObject) {
        val body: RequestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        rxHttpSubscribe(
            viewModel = this,
            observable = RetrofitClient.serverApi.callReportData(body),
            consumer = Consumer {
                if (it.errorCode==HttpCode.UNAUTHORIZED.code){
                    RxBus.post(RxEvents.Login())
                }
                callReportData.postValue(it)
            },
            tConsumer = Consumer {
                callReportData.postValue(getErrorBean(it, BaseResponse::class.java))
            }
        )
    }

}
