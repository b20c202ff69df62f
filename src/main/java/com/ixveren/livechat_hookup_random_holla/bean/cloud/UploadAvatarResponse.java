/*
 * data.url is the uploaded file's URL string, and position says which photo slot it belongs in.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import java.io.Serializable;

/** Answer of upload; position is set by the caller (the photo slot uploaded to). */
public class UploadAvatarResponse extends BaseResponse {
    public Data data;
    public int position;

    public static class Data implements Serializable {
        public String url;
    }
}
