/*
 * Answer classes extend this envelope, so errorCode and message read alike on any of them.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Envelope of every backend answer: {"errorCode": int, "message": String, ...}. */
public class BaseResponse implements Serializable {
    public int errorCode;
    public String message;
}
