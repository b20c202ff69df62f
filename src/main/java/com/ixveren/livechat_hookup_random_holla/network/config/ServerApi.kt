/*
 * Declares the server's REST endpoints for Retrofit, which turns each method into an HTTP call
 * through RetrofitClient's serverApi or firstServerApi proxy. Each method returns an RxJava2
 * Observable that sends nothing until it is subscribed. It then emits the JSON response, parsed by
 * Gson into the named response class. Requests carry data in one of three ways: a RequestBody
 * built by the caller via @Body, form fields via @FormUrlEncoded and @Field, or URL parameters via
 * @Query. Multipart is used only for the two upload calls.
 */
package com.ixveren.livechat_hookup_random_holla.network.config

import com.ixveren.livechat_hookup_random_holla.bean.cloud.ActivityResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AgoraTokenResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AmountResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorNumResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnswerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BlackListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallRecordResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.CallResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChargeListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.DropBlackResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ExpeneseRecordResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowingResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.IniResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.LoginPreResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.LoginResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchRecordListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchUserResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageDeductionResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.PhotoResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeMoneyResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SendGiftResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ServerResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SettingResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.SignListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.StoreResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.TagListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UploadAvatarResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserMessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.VideoListBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ServerApi {

    /**
     * Started APP 初始化
     */
    @POST("init")
    fun settingData(@Body body: RequestBody?): Observable<SettingResponse>

    /**
     * Started APP 初始化
     */
    @GET("ini")
    fun iniData(): Observable<IniResponse>

    /**
     * login pre
     */
    @POST("login/pre")
    fun loginPre(@Body body: RequestBody?): Observable<LoginPreResponse>


    /**
     * login
     */
    @POST("login")
    fun login(@Body body: RequestBody?): Observable<LoginResponse>


    /**
     * sign out
     */
    @FormUrlEncoded
    @POST("logout")
    fun signOut(@Field("user_id") user_id: Int?): Observable<BaseResponse>

    /**
     * tags list
     */
    @GET("tag/list")
    fun tagList(): Observable<TagListResponse>


    /**
     * anchor user list
     */
    @GET("anchor/list")
    fun anchorList(
        @Query("filter[quick]") quick: String?,
        @Query("per_page") per_page: Int?,
        @Query("page") page: Int?
    ): Observable<AnchorListResponse>


    /**
     *  anchor detail 主播详情
     */
    @GET("user/detail")
    fun detailsData(@Query("user_id") user_id: Int?): Observable<AnchorDetailResponse>

    /**
     *  anchor num 首页主播数
     */
    @GET("user/count")
    fun anchorNumData(): Observable<AnchorNumResponse>

    /**
     *  update user data 更新用户信息
     */
    @POST("user")
    fun updateUserData(@Body body: RequestBody?): Observable<BaseResponse>

    /**
     *  get user token 获取用户token
     */
    @GET("user/token")
    fun tokenAmountData(): Observable<AmountResponse>

    /**
     * token list
     */
    @GET("token/list")
    fun tokenListData(): Observable<StoreResponse>

    /**
     * recharge data
     */
    @POST("user/token")
    fun rechargeMoney(@Body body: RequestBody?): Observable<RechargeMoneyResponse>

    /**
     * 视频通话
     */
    @FormUrlEncoded
    @POST("call")
    fun callData(
        @Field("callee_id") callee_id: Int?,
        @Field("type") type: Int?
    ): Observable<CallResponse>


    /**
     * 消息扣费
     */
    @FormUrlEncoded
    @POST("chat/message")
    fun msgDeduction(
        @Field("recipient_id") recipient_id: Int?,
        @Field("type") type: Int?,
        @Field("message[uuid]") uuid: String?,
        @Field("message[mediaid]") mediaid: String?,
        @Field("message[message]") message: String?,
        @Field("message[senderid]") senderid: String?,
        @Field("message[sendtime]") sendtime: Long?,
        @Field("message[senderhead]") senderhead: String?,
        @Field("message[senderrole]") senderrole: Int?,
        @Field("message[messagetype]") messagetype: Int?,
        @Field("message[sendernickname]") sendernickname: String?,
        @Field("message[senderage]") senderage: Int?,
        @Field("message[sendergender]") sendergender: Int?,
        @Field("message[isCan_call_back]") isCan_call_back: Boolean?
    ): Observable<MessageDeductionResponse>


    /**
     * 上传图片
     */
    @Multipart
    @POST("upload")
    fun uploadAvatar(@Part("file\"; filename=\"avatar.png") image: RequestBody?): Observable<UploadAvatarResponse>

    /**
     * 上传图片
     */
    @Multipart
    @POST("upload")
    fun uploadFile(@Part file: MultipartBody.Part?): Observable<UploadAvatarResponse>

    /**
     * user message data
     */
    @GET("user")
    fun userMessage(): Observable<UserInfoResponse>


    /**
     * check-in data
     */
    @GET("checkin")
    fun signList(): Observable<SignListResponse>


    /**
     * check in
     */
    @POST("checkin")
    fun postSign(@Body body: RequestBody?): Observable<BaseResponse>

    /**
     * apply join
     */
    @POST("activity/apply")
    fun joinActivityData(@Body body: RequestBody?): Observable<ActivityResponse>

    /**
     * bind pusher data
     */
    @POST("pusher/bind")
    fun bindData(@Body body: RequestBody?): Observable<BaseResponse>

    /**
     * user report
     */
    @POST("user/report")
    fun userReport(@Body report: RequestBody?): Observable<BaseResponse>

    /**
     * user block
     */
    @POST("user/block")
    fun userBlock(@Body report: RequestBody?): Observable<BaseResponse>

    /**
     *  get agora token data
     */
    @GET("chat/token")
    fun agoraTokenData(): Observable<AgoraTokenResponse>


    /**
     * submit feedback data
     */
    @POST("feedback")
    fun feedBookData(@Body body: RequestBody?): Observable<BaseResponse>


    /**
     * set anchor offline
     */
    @POST("user/offline")
    fun offlineData(@Body body: RequestBody?): Observable<DropBlackResponse>

    /**
     * set anchor online
     */
    @POST("user/online")
    fun onLineData(@Body body: RequestBody?): Observable<DropBlackResponse>


    /**
     * user followers
     */
    @GET("user/followers")
    fun followersData(
        @Query("per_page") per_page: Int?,
        @Query("page") page: Int?
    ): Observable<FollowerResponse>

    /**
     * user followings
     */
    @GET("user/followings")
    fun followingData(
        @Query("per_page") per_page: Int?,
        @Query("page") page: Int?
    ): Observable<FollowingResponse>

    /**
     * cancel user follow
     */
    @POST("user/unfollow")
    fun postCancelFollowData(@Body body: RequestBody?): Observable<BaseResponse>

    /**
     * user follow
     */
    @FormUrlEncoded
    @POST("user/follow")
    fun userFollow(@Field("user_id") user_id: Int?): Observable<BaseResponse>

    /**
     * user photos
     */
    @GET("user/photos")
    fun userPhotoData(): Observable<PhotoResponse>


    /**
     * verify email data
     */
    @GET("email")
    fun checkEmail(@Query("account") account: String?): Observable<BaseResponse>


    /**
     * 挂断视频
     */
    @FormUrlEncoded
    @POST("call/hangup")
    fun hangUp(@Field("call_id") call_id: Int?): Observable<BaseResponse>

    /**
     * user videos
     */
    @GET("video/list")
    fun videoList(@Query("filter[user_id]") user_id: Int?): Observable<VideoListBean>


    /**
     * support data
     */
    @GET("support")
    fun serverData(): Observable<ServerResponse>


    /**
     * answer call
     */
    @POST("call/answer")
    fun callUpData(@Body body: RequestBody?): Observable<AnswerResponse>

    /**
     * record data
     */
    @GET("call/list")
    fun recordData(@Query("per_page") per_page: Int?, @Query("page") page: Int?): Observable<CallRecordResponse>


    /**
     * Blur user
     */
    @FormUrlEncoded
    @POST("call/cmd")
    fun videoBlur(@Field("call_id") call_id: Int?, @Field("content") content: String?): Observable<BaseResponse>


    /**
     * get user data
     */
    @GET("call")
    fun userData(@Query("call_id") call_id: Int?): Observable<UserMessageResponse>

    /**
     * blacklist data
     */
    @GET("user/black/list")
    fun blackListData(@Query("per_page") per_page: Int?, @Query("page") page: Int?): Observable<BlackListResponse>


    /**
     * drop blacklist data
     */
    @POST("user/unblock")
    fun dropBlackData(@Body body: RequestBody?): Observable<DropBlackResponse>

    /**
     * match user data
     */
    @POST("match")
    fun matchUserData(@Body body: RequestBody?): Observable<MatchUserResponse>


    /**
     * user cancel match
     */
    @POST("match/refuse")
    fun cancelMatchData(@Body body: RequestBody?): Observable<BaseResponse>


    /**
     * user confirm match
     */
    @POST("match/confirm")
    fun sureMatchData(@Body body: RequestBody?): Observable<BaseResponse>


    /**
     * user match record
     */
    @GET("match/list")
    fun matchRecordData(
        @Query("per_page") per_page: Int?,
        @Query("page") page: Int?
    ): Observable<MatchRecordListResponse>


    /**
     * expends record data
     */
    @GET("user/expends")
    fun expendRecordData(
        @Query("per_page") per_page: Int?,
        @Query("page") page: Int?
    ): Observable<ExpeneseRecordResponse>


    /**
     * charge list
     */
    @GET("recharge/list")
    fun chargeList(): Observable<ChargeListResponse>


    /**
     * 视频通话 评论
     */
    @POST("call/comment")
    fun commitData(@Body body: RequestBody?): Observable<BaseResponse>

    /**
     * 视频通话 上报
     */
    @POST("call/report")
    fun callReportData(@Body body: RequestBody?): Observable<BaseResponse>

    /**
     * match list
     */
    @GET("match")
    fun matchList(
        @Query("role") role: Int?,
        @Query("gender") gender: Int?
    ): Observable<MatchResponse>


    /**
     * delete account
     */
    @POST("user/destroy")
    fun deleteAccount(@Body body: RequestBody?): Observable<BaseResponse>


    /**
     * 消息通知服务器
     */
    @POST("chat/notify")
    fun postChatNotifyData(@Body body: RequestBody?): Observable<BaseResponse>

    /**
     * 排行榜
     */
    @GET("rank")
    fun bankData(
        @Query("type") type: Int?,
        @Query("range") range: Int?,
        @Query("anchor_id") anchor_id: String?
    ): Observable<BankResponse>


    /**
     * 礼物列表
     */
    @GET("gift/list")
    fun giftList(@Query("filter[gid]") gid: Int?): Observable<GiftResponse>


    /**
     * 发送礼物
     */
    @FormUrlEncoded
    @POST("call/gift")
    fun sendGift(
        @Field("call_id") call_id: Int?,
        @Field("gift_id") gift_id: Int?
    ): Observable<SendGiftResponse>
}
