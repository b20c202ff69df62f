/*
 * Forwards log calls to the Orhanobut Logger, and each tagged overload goes through Logger.t(tag)
 * for that one call. Only init(true) registers an AndroidLogAdapter for Logcat output; init(false)
 * adds none.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

object LogUtil {
    fun init(debug: Boolean) {
        if (debug) {
            Logger.addLogAdapter(AndroidLogAdapter())
        }
    }

    fun d(message: String) = Logger.d(message)
    fun d(tag: String, message: String?) = Logger.t(tag).d(message)
    /**
     * Both i overloads and the tagged w log the text "NULL" for a null message, whereas the tagged
     * d hands null straight to Logger.
     */
    fun i(message: String?) {
        if (message != null) Logger.i(message) else Logger.i("NULL")
    }
    fun i(tag: String, message: String?) {
        if (message != null) Logger.t(tag).i(message) else Logger.t(tag).i("NULL")
    }
    fun w(message: String) = Logger.w(message)
    fun w(tag: String, message: String?) {
        if (message != null) Logger.t(tag).w(message) else Logger.t(tag).w("NULL")
    }
    fun e(message: String) = Logger.e(message)
    fun e(tag: String, message: String) = Logger.t(tag).e(message)
    fun wtf(message: String) = Logger.wtf(message)
    fun wtf(tag: String, message: String) = Logger.t(tag).wtf(message)
    fun json(json: String) = Logger.json(json)
    fun json(tag: String, json: String) = Logger.t(tag).json(json)
    fun xml(xml: String) = Logger.xml(xml)
    fun xml(tag: String, xml: String) = Logger.t(tag).xml(xml)
}
