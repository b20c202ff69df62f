/*
 * Collects the file name and the key strings that AppPreferences uses, so each property reads and
 * writes the same key from one definition. Changing a string here points the property at a
 * different key, and data already stored under the old string is no longer read.
 */
package com.ixveren.livechat_hookup_random_holla.utils.preferences

object PreferencesKey {
    /**
     * This is the name of the preferences file itself, not a key. AppPreferences passes it to
     * getSharedPreferences.
     */
    const val preferencesName = "Account"
    const val keyToken = "Token" // token
    const val keyShareImage = "ShareImage" // 分享的图片
    const val keyShareTitle = "ShareTitle" // 分享的title
    const val keyShareContent = "ShareContent" // 分享的内容
    const val keyLanguage = "Language" // 多语言
    const val keyAppLanguageCode = "LanguageCode"
    const val keyAppLanguageCountry = "LanguageCountry"
    const val keyIsLogin = "IsLogin" // 是否登录
    const val keyUserId = "UserId" // 用户id
    const val agoraId = "agoraId" // 声网id
    const val firstRecharge = "FirstRecharge" // 是否首冲
    const val dialogTime = "dialogTime" // 弹窗时间间隔
    const val showDialog = "showDialog" // 是否弹窗
    const val newsTime = "newsTime" // 消息时间
    const val smallTicket = "smallTicket" // 充值小标签
    const val messageTp = "messageTp" // 消息弹窗充值小标签
    const val purse = "purse" // 充值余额
    const val socketUrl = "socketUrl"
    const val apiUrl = "apiUrl"
    const val first = "first" // 是否第一次启动
    const val agoraToken = "AgroaToken" // 声网token
    const val userInfo = "userInfo" // 用户信息
    const val showDialogBigNew = "showDialogBigNew" // 新人活动
}
