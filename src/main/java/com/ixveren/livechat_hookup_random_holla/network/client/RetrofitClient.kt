/*
 * Holds two lazily built Retrofit instances that share CustomOkHttpClient's client, RxJava2 call
 * adapters and Gson conversion, and exposes a ServerApi proxy for each. serverApi targets the
 * apiUrl stored in AppPreferences and falls back to AppConfig.firstApiUrl when that value is null
 * or blank. firstServerApi always targets AppConfig.firstApiUrl. Both proxies are created once, so
 * the base URL is fixed at first use.
 */
package com.ixveren.livechat_hookup_random_holla.network.client

import com.ixveren.livechat_hookup_random_holla.AppConfig
import com.ixveren.livechat_hookup_random_holla.network.config.ServerApi
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofitInstance: Retrofit? = null
    private var firstRetrofitInstance: Retrofit? = null

    private val retrofit: Retrofit
        get() {
            // The stored URL only matters while retrofitInstance is still null; once the instance
            // is built, later changes to apiUrl leave its base URL unchanged.
            val url = AppPreferences.getInstance().apiUrl
            if (url.isNullOrBlank()) {
                if (retrofitInstance == null) {
                    // The lock is double-checked: the inner null test stops a thread that waited
                    // on the lock from building a second instance.
                    synchronized(RetrofitClient::class.java) {
                        if (retrofitInstance == null) {
                            retrofitInstance = Retrofit.Builder()
                                .baseUrl(AppConfig.firstApiUrl)
                                .client(CustomOkHttpClient.client)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()
                        }
                    }
                }
            } else {
                if (retrofitInstance == null) {
                    synchronized(RetrofitClient::class.java) {
                        if (retrofitInstance == null) {
                            retrofitInstance = Retrofit.Builder()
                                .baseUrl(url)
                                .client(CustomOkHttpClient.client)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()
                        }
                    }
                }
            }
            return retrofitInstance!!
        }

    private val firstRetrofit: Retrofit
        get() {
            if (firstRetrofitInstance == null) {
                synchronized(RetrofitClient::class.java) {
                    if (firstRetrofitInstance == null) {
                        firstRetrofitInstance = Retrofit.Builder()
                            .baseUrl(AppConfig.firstApiUrl)
                            .client(CustomOkHttpClient.client)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                    }
                }
            }
            return firstRetrofitInstance!!
        }

    /**
     * Created on first access from whichever base URL retrofit resolved at that moment. Retrofit
     * requires that URL to end with a slash for the relative paths in ServerApi.
     */
    val serverApi by lazy {
        retrofit.create(ServerApi::class.java)
    }

    /**
     * Always sends to AppConfig.firstApiUrl through its own Retrofit instance, whatever apiUrl
     * holds.
     */
    val firstServerApi by lazy {
        firstRetrofit.create(ServerApi::class.java)

    }


}
