/*
 * Gives the app one typed place to read and write account, share, language, call and dialog
 * settings. Each property maps to one key from PreferencesKey in a single private preferences
 * file. Every getter and setter goes through the Preferences base class, which calls getPreference
 * again on each access, so values live only in the file and this object caches nothing. Callers
 * reach it through the companion instance. Because every instance opens the same file by name, a
 * write made through one instance is seen by the next read from any other.
 */
package com.ixveren.livechat_hookup_random_holla.utils.preferences

import android.content.Context
import android.content.SharedPreferences

import com.ixveren.livechat_hookup_random_holla.App

class AppPreferences : Preferences() {

    /**
     * The file is opened through App.instance rather than a caller's context, so no context
     * argument has to be passed in. MODE_PRIVATE limits the file to this app.
     */
    override fun getPreference(): SharedPreferences {// 获得SharedPreferences
        return App.instance.getSharedPreferences(PreferencesKey.preferencesName, Context.MODE_PRIVATE)
    }


    /**
     * An unset string property reads back as the default given here, so a caller cannot tell a
     * missing key from one stored with that same value.
     */
    var token: String
        get() = getString(PreferencesKey.keyToken, "")
        set(value) = setString(PreferencesKey.keyToken, value)

    var shareImage: String
        get() = getString(PreferencesKey.keyShareImage, "")
        set(value) = setString(PreferencesKey.keyShareImage, value)

    var shareTitle: String // 分享的title
        get() = getString(PreferencesKey.keyShareTitle, "")
        set(value) = setString(PreferencesKey.keyShareTitle, value)

    var shareContent: String // 分享的内容
        get() = getString(PreferencesKey.keyShareContent, "")
        set(value) = setString(PreferencesKey.keyShareContent, value)

    var language: String // 多语言
        get() = getString(PreferencesKey.keyLanguage, "")
        set(value) = setString(PreferencesKey.keyLanguage, value)

    var languageCode: String
        get() = getString(PreferencesKey.keyAppLanguageCode, "")
        set(value) = setString(PreferencesKey.keyAppLanguageCode, value)

    var languageCountry: String
        get() = getString(PreferencesKey.keyAppLanguageCountry, "")
        set(value) = setString(PreferencesKey.keyAppLanguageCountry, value)

    /**
     * The JvmName annotations fix the Java accessor names to getIsLogin and setIsLogin instead of
     * Kotlin's default isLogin and setLogin pair. The same applies to the other is-prefixed
     * properties below.
     */
    @get:JvmName("getIsLogin")
    @set:JvmName("setIsLogin")
    var isLogin: Boolean
        get() = getBoolean(PreferencesKey.keyIsLogin, false)
        set(value) = setBoolean(PreferencesKey.keyIsLogin, value)

    /**
     * This reads as 0 until a value has been written, following the same default convention as the
     * Long properties dialogTime and newsTime.
     */
    var userId: Int // 用户id
        get() = getInt(PreferencesKey.keyUserId, 0)
        set(value) = setInt(PreferencesKey.keyUserId, value)

    var agoraId: String // 声网id
        get() = getString(PreferencesKey.agoraId, "")
        set(value) = setString(PreferencesKey.agoraId, value)

    var recharge: Boolean // 是否首冲
        get() = getBoolean(PreferencesKey.firstRecharge, false)
        set(value) = setBoolean(PreferencesKey.firstRecharge, value)

    var dialogTime: Long // 弹窗时间间隔
        get() = getLong(PreferencesKey.dialogTime, 0)
        set(value) = setLong(PreferencesKey.dialogTime, value)

    @get:JvmName("getIsShowDialog")
    @set:JvmName("setIsShowDialog")
    var isShowDialog: Boolean // 是否弹窗
        get() = getBoolean(PreferencesKey.showDialog, false)
        set(value) = setBoolean(PreferencesKey.showDialog, value)

    var newsTime: Long // 聊天通知时间
        get() = getLong(PreferencesKey.newsTime, 0)
        set(value) = setLong(PreferencesKey.newsTime, value)

    var rechargeSmallTicket: String // 充值小标签
        get() = getString(PreferencesKey.smallTicket, "")
        set(value) = setString(PreferencesKey.smallTicket, value)

    var messagePayTip: String // 消息弹窗充值小标签
        get() = getString(PreferencesKey.messageTp, "")
        set(value) = setString(PreferencesKey.messageTp, value)

    var rechargePurse: String // 充值余额
        get() = getString(PreferencesKey.purse, "")
        set(value) = setString(PreferencesKey.purse, value)

    var firstOpen: Boolean // 是否第一次启动
        get() = getBoolean(PreferencesKey.first, false)
        set(value) = setBoolean(PreferencesKey.first, value)

    var agoraToken: String // 声网token
        get() = getString(PreferencesKey.agoraToken, "")
        set(value) = setString(PreferencesKey.agoraToken, value)
    var apiUrl: String // apiUrl
        get() = getString(PreferencesKey.apiUrl, "")
        set(value) = setString(PreferencesKey.apiUrl, value)
    var socketUrl: String // socketUrl
        get() = getString(PreferencesKey.socketUrl, "")
        set(value) = setString(PreferencesKey.socketUrl, value)
    /**
     * The value is kept as one raw string and this class does no parsing, so callers decode it and
     * handle an unset value themselves.
     */
    var userInfo: String // 用户信息(json)
        get() = getString(PreferencesKey.userInfo, "")
        set(value) = setString(PreferencesKey.userInfo, value)
    @get:JvmName("getIsShowDialogBigNew")
    @set:JvmName("setIsShowDialogBigNew")
    var isShowDialogBigNew: Boolean // 新人活动已报名
        get() = getBoolean(PreferencesKey.showDialogBigNew, false)
        set(value) = setBoolean(PreferencesKey.showDialogBigNew, value)

    /**
     * Created once, when the class loads, and reused. Any instance would read the same file,
     * because getPreference opens it by name.
     */
    companion object {
        // JvmField exposes this as a public static field to Java callers, and because it is a var,
        // code outside this class can reassign it.
        @JvmField var instance = AppPreferences()
        fun getInstance(): AppPreferences {
            if (instance == null) {
                instance = AppPreferences()
            }
            return instance
        }
    }
}
