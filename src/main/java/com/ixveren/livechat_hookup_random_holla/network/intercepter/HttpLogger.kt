/*
 * Routes every line that OkHttp's logging interceptor produces to LogUtil at debug level, under
 * the tag "HttpLogger".
 */
package com.ixveren.livechat_hookup_random_holla.network.intercepter

import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes the HTTP log lines through LogUtil.
 */
class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogUtil.d("HttpLogger", message)
    }
}
