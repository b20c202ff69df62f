/*
 * Maps each named backend outcome to its number; callers compare a response's errorCode or an
 * error's HTTP status against code.
 */
package com.ixveren.livechat_hookup_random_holla.network.config;

/**
 * The backend's codes: errorCode in a response body, and the HTTP status of an error answer.
 */
public enum HttpCode {
    SUCCESS(200),
    UNAUTHORIZED(401),
    INSUFFICIENT(402),
    EMAIL_USE(409),
    APP_UPDATE(426);

    public final int code;

    HttpCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
