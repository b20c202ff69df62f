/*
 * Lazily builds one OkHttpClient and shares it through the companion's client getter, which calls
 * create() on first access and returns the cached instance after that. Every request passes an
 * application interceptor that adds a JSON content type and a bearer token. The token is read from
 * AppPreferences when each request is sent, so a token saved after login applies without
 * rebuilding the client. Debug builds also attach body-level logging.
 */
package com.ixveren.livechat_hookup_random_holla.network.client

import android.os.Build
import com.ixveren.livechat_hookup_random_holla.App
import com.ixveren.livechat_hookup_random_holla.AppConfig
import com.ixveren.livechat_hookup_random_holla.network.intercepter.HttpLogger
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level

class CustomOkHttpClient {


    companion object {
        private var okHttpClient: OkHttpClient? = null

        val client: OkHttpClient
            get() {
                if (okHttpClient == null) {
                    create()
                }
                return okHttpClient!!
            }

        private fun create() {
            val logger = HttpLoggingInterceptor(HttpLogger())
            logger.level = Level.BODY
            // keep the bearer token out of the debug log
            logger.redactHeader("Authorization")

            val appVersionName = App.getInstance().versionName
            val brand = Build.BRAND
            val mode = Build.MODEL
            val androidSdkRelease = Build.VERSION.RELEASE

            val headersInterceptor = Interceptor { chain ->
                val request = chain.request().newBuilder()
                request.addHeader("Content-Type", "application/json")
                request.addHeader("Authorization", "Bearer ${AppPreferences.getInstance().token}")
                chain.proceed(request.build())
            }

            val builder = OkHttpClient.Builder().apply {
                addInterceptor(headersInterceptor)
                if (AppConfig.debug) {
                    // As a network interceptor, the logger sees the headers that the application
                    // interceptor added, which is why Authorization is redacted above.
                    addNetworkInterceptor(logger)
                }
                // Connection-failure retries and the 15-second read and connect limits apply to
                // every call made through this client.
                retryOnConnectionFailure(true)
                readTimeout(15, TimeUnit.SECONDS)
                connectTimeout(15, TimeUnit.SECONDS)
            }

            okHttpClient = builder.build()
        }

    }

}
