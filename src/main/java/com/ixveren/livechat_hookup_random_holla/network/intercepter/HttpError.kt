/*
 * Turns failures into status codes and reacts to some HTTP errors. getErrCode returns the status
 * of a Retrofit HttpException or a fixed fallback for anything else. execute passes only an
 * HttpException on to handleHttpException, where an unauthorized status opens SignActivity.
 */
package com.ixveren.livechat_hookup_random_holla.network.intercepter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.login_register.SignActivity
import okhttp3.ResponseBody
import retrofit2.HttpException

object HttpError {
    /**
     * Returned by getErrCode for any throwable that is not an HttpException, such as a network
     * IOException, which has no HTTP status.
     */
    const val errorCode = 2333333

    fun getErrCode(throwable: Throwable): Int {
        return when (throwable) {
            is HttpException -> {
                throwable.code()
            }
            else -> errorCode
        }
    }

    fun execute(context: Context, throwable: Throwable) {
        // Every other throwable type falls through with no reaction, so a failure without an HTTP
        // response is left to the caller.
        when (throwable) {
            is HttpException -> handleHttpException(context, throwable)
        }
    }


    private fun handleHttpException(context: Context, throwable: Throwable) {
        // The cast holds because execute, the only caller shown, passes a throwable already
        // matched as HttpException.
        val code = (throwable as HttpException).code()
        when (code) {
            HttpCode.APP_UPDATE.code -> {
                val json = (throwable.response()?.errorBody() as ResponseBody).string().toString()
                val errorBean = Gson().fromJson(json, BaseResponse::class.java)
            }
            HttpCode.UNAUTHORIZED.code -> {
                val intent = Intent(context, SignActivity::class.java)
                // a non-Activity context needs a new task to start an activity
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }
}
