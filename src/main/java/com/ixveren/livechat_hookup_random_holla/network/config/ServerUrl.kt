package com.ixveren.livechat_hookup_random_holla.network.config

/**
 * @Description 接口url
 */
object ServerUrl {

    const val serverIP = "https://a.server.example/api/"
    /**
     * Socket endpoint with an explicit port, separate from the HTTP base.
     */
    const val serverSocketIP = "wss://m.server.example:9283"

    /**
     * "init" and "ini" below are distinct paths.
     */
    const val setting = "init" // setting
    const val ini: String = "ini" // 系统配置
    const val accountToken = "account/token" //账号秘钥
    const val checkEmail = "email" // 检测电话或邮箱是否存在
    const val loginPre = "login/pre" // 登陆前获取
    const val login: String = "login" // 登录
    const val signData: String = "checkin" // 签到
    const val sign_out: String = "logout" // 注销
    const val banks: String = "rank" // 排行
    const val chargeList: String = "recharge/list" // 产品列表或product
    const val call_up: String = "call/answer" // 接听通话
    const val hang_up: String = "call/hangup" // 结束通话
    const val call_record: String = "call/list" // 通话记录
    const val meFollowing: String = "user/followings" // 关注中心 - 1我关注的
    const val meFollowers: String = "user/followers" // 关注中心 - 2关注我的
    const val commit_comment: String = "call/comment" // 评论 - 通话结束时
    const val join_activity: String = "activity/apply" // 活动报名
    /**
     * user_call and userMessage both resolve to "call", so either name reaches the same endpoint.
     */
    const val user_call: String = "call" // 通话接口

    const val user_message: String = "user" // 用户接口

    const val msg_deduction: String = "chat/message" // 消息扣费
    const val details: String = "user/detail" // user information details
    /**
     * Same path as user_call.
     */
    const val userMessage: String = "call" // 通话接口

    const val tag_list: String = "tag/list" // 标签

    const val user_bind: String = "pusher/bind" // client id bind user

    const val chatAgoraToken: String = "chat/token" // rtc token
    const val chatNotify: String = "chat/notify" // 通知发信人-接收方已经读信

    const val user_block: String = "user/block" // 拉黑;
    const val dropBlackList: String = "user/unblock" // 取消拉黑
    const val blackList: String = "user/black/list" // 黑名单
    const val user_follow: String = "user/follow" // 关注
    const val user_photos: String = "user/photos" // 照片列表
    const val anchor_list: String = "anchor/list" // 主播列表
    const val call_report: String = "call/report" // report
    const val onLine: String = "user/online"
    const val offline: String = "user/offline"

    const val sendGift: String = "call/gift" // 发送礼物
    const val video_shows: String = "video/list" // show
    const val videoGift: String = "gift/list" // 礼物列表
    const val user_report: String = "user/report" // 举报

    const val anchorNum: String = "user/count" // 主播数量
    const val expendRecord: String = "user/expends" // 积分记录
    const val token_list: String = "token/list" // 积分商品
    const val video_blur: String = "call/cmd" // 打码
    const val delete_account: String = "user/destroy" // 注销帐号
    const val match_list: String = "match" // 匹配

    const val match_record: String = "match/list" // 随机与匹配记录
    const val sure_match: String = "match/confirm" // 发起随机与匹配

    const val cancel_match: String = "match/refuse" // 取消匹配请求
    const val cancelFollow: String = "user/unfollow" // 取消关注
    const val token_amount: String = "user/token"
    const val feed_book: String = "feedback" // 意见反馈和申诉
    const val serverMsg: String = "support" // 客服聊天
    const val upload_file: String = "upload" // 上传图片
}
