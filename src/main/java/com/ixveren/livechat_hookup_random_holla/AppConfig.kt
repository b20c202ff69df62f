/*
 * Holds compile-time constants for logging, request identity and push setup, plus firstApiUrl.
 * firstApiUrl is read once, when the object is first touched, so setting the property afterwards
 * has no effect.
 */
package com.ixveren.livechat_hookup_random_holla

/**
 * Build-time settings.
 */
object AppConfig {
    /** Turns on the Logger output and the BODY-level HTTP log. */
    const val debug = true

    /** Sent as "app_id" in init, login/pre and login. */
    const val app_id = "1"

    /**
     * Passed to OneSignal.setAppId in App.onCreate.
     */
    const val onesignal_app_id = "00000000-0000-0000-0000-000000000000"

    /**
     * Base URL of the first call (init), which answers with the API and socket URLs to use. The system
     * property "app.first_api_url", read at start, points it at another backend.
     */
    @JvmField
    val firstApiUrl: String = System.getProperty("app.first_api_url") ?: "https://api.service.example/api/"
}
